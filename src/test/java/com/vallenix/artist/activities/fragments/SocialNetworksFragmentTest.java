/*
 * Tests the social networks screen reached from the side menu: a ViewFlow that pages between a
 * Facebook WebView and a Twitter WebView. It checks the URL each WebView last loaded, that
 * dragging the Facebook page scrolls its header by the drag distance, and that one swipe selects
 * the second page.
 */
package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.taptwo.android.widget.ViewFlow;

import fm.elissa.R;

/** Job 7: the artist's Facebook and Twitter pages. */
@RunWith(AppTestRunner.class)
public class SocialNetworksFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @Test
    public void theFacebookThenTheTwitterPageIsOpened() throws Exception {
        MainActivity main = Host.launch();
        Host.tapMenu(main, "Social networks");
        View social = main.getSupportFragmentManager().findFragmentByTag("SocialNetworksFragment").getView();
        assertTrue(Host.texts(social).contains("Social networks"));
        WebView facebook = (WebView) social.findViewById(R.id.facebook_webview);
        assertEquals("https://www.facebook.com/100000000000000", shadowOf(facebook).getLastLoadedUrl());
        // A slow drag up the page folds the header by the finger's travel.
        View header = social.findViewById(R.id.facebook_list_layout);
        // The header's scroll before the drag, since the fold is measured from it.
        int open = header.getScrollY();
        // A drag of -40 moves the finger up, so a header at 0 must end at 40.
        Host.drag(facebook, -40);
        assertEquals(open + 40, header.getScrollY());

        // The Twitter page is checked only after the flow is swiped to index 1.
        Host.swipe(social.findViewById(R.id.viewflow), 1);
        assertEquals(1, ((ViewFlow) social.findViewById(R.id.viewflow)).getSelectedItemPosition());
        WebView twitter = (WebView) social.findViewById(R.id.twitter_webview);
        assertEquals("http://twitter.com/rana_artist", shadowOf(twitter).getLastLoadedUrl());
    }
}

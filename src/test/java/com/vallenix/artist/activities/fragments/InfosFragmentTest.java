package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.taptwo.android.widget.ViewFlow;

import fm.elissa.R;

/** Job 6: biography, photos and their slideshow, links. */
@RunWith(AppTestRunner.class)
public class InfosFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        main = Host.launch();
        Host.tapMenu(main, "More info");
    }

    private android.view.View infos() {
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.InfosActivityId).getView();
    }

    @Test
    public void biographyPhotosSlideshowAndLinks() throws Exception {
        WebView biography = (WebView) main.findViewById(R.id.biography_webview);
        Host.waitFor(() -> shadowOf(biography).getLastLoadDataWithBaseURL() != null
                && shadowOf(biography).getLastLoadDataWithBaseURL().data.contains("Rana was born in <b>Beirut</b>."));

        ViewFlow pages = (ViewFlow) infos().findViewById(R.id.viewflow);
        Host.swipe(pages, 1);
        assertEquals(1, pages.getSelectedItemPosition());
        GridView photos = (GridView) main.findViewById(R.id.photosListview);
        Host.waitFor(() -> photos.getAdapter().getCount() == 3 && photos.getChildCount() == 3);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Host.run(500);
        PhotosDiapoFragment slideshow = (PhotosDiapoFragment) main.getSupportFragmentManager().findFragmentByTag("PhotosDiapoFragment");
        TextView position = (TextView) slideshow.getView().findViewById(R.id.photo_position);
        Host.waitFor(() -> "2/3".equals(position.getText().toString()));
        main.onBackPressed();
        Host.run(300);

        pages = (ViewFlow) infos().findViewById(R.id.viewflow);
        Host.swipe(pages, 1);
        Host.swipe(pages, 1);
        ListView links = (ListView) main.findViewById(R.id.linksListView);
        Host.waitFor(() -> Host.texts(links).contains("Twitter"));
        links.performItemClick(links.getChildAt(2), 2, 2);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://twitter.com/rana_artist", browser.getDataString());
        assertTrue(Host.texts(links).contains("http://www.rana-artist.example"));
    }
}

/*
 * Checks the "More info" screen, whose ViewFlow pages hold the biography, a photo grid and a links
 * list. A photo tap opens PhotosDiapoFragment, a slideshow with a position label and a thumbnail
 * strip. Recreating the activity must make the slideshow ask for the photos again. setUp opens the
 * screen from the menu, and infos() finds the fragment again on every call, so it follows
 * whichever MainActivity is current.
 */
package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.taptwo.android.widget.ViewFlow;

import fm.elissa.R;

import stubs.server.StubServers;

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
        // The fragment is found by the tag MainActivity.InfosActivityId; after recreate() the same
        // tag leads to the new fragment.
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.InfosActivityId).getView();
    }

    @Test
    public void biographyPhotosSlideshowAndLinks() throws Exception {
        WebView biography = (WebView) main.findViewById(R.id.biography_webview);
        Host.waitFor(() -> shadowOf(biography).getLastLoadDataWithBaseURL() != null
                && shadowOf(biography).getLastLoadDataWithBaseURL().data.contains("Rana was born in <b>Beirut</b>."));

        ViewFlow pages = (ViewFlow) infos().findViewById(R.id.viewflow);
        // One swipe moves from the biography page to the photos page, at index 1.
        Host.swipe(pages, 1);
        assertEquals(1, pages.getSelectedItemPosition());
        GridView photos = (GridView) main.findViewById(R.id.photosListview);
        Host.waitFor(() -> photos.getAdapter().getCount() == 3 && photos.getChildCount() == 3);
        // Tapping the second thumbnail (index 1) opens the slideshow on it; the label is 1-based
        // over the three photos, so it reads "2/3".
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Host.run(500);
        PhotosDiapoFragment slideshow = (PhotosDiapoFragment) main.getSupportFragmentManager().findFragmentByTag("PhotosDiapoFragment");
        TextView position = (TextView) slideshow.getView().findViewById(R.id.photo_position);
        Host.waitFor(() -> "2/3".equals(position.getText().toString()));

        // A thumbnail tap does not hold up the screen, and the frame shows after it.
        Gallery strip = (Gallery) slideshow.getView().findViewById(R.id.photos_listview);
        ImageView frame = (ImageView) slideshow.getView().findViewById(R.id.photo_frame);
        // The tap must return within 250 ms (250_000_000 ns), so any image work it starts runs
        // after it. Host.run(400) then lets that work finish before the frame and the "1/3" label
        // are checked.
        long tapped = System.nanoTime();
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        assertTrue(System.nanoTime() - tapped < 250_000_000L);
        Host.run(400);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("1/3", position.getText().toString());

        // Re-created, as on a rotation, the slideshow asks for the same artist's photos.
        int asked = StubServers.requests().size();
        main.recreate();
        Host.run(500);
        List<String> requests = StubServers.requests().subList(asked, StubServers.requests().size());
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.matches("GET api.example /en/artists/\\w{6,}/photos.xml.*")));
        // recreate() replaces the activity, so main is read again and the screen is reopened from
        // the menu.
        main = MainActivity.getInstance();
        Host.tapMenu(main, "More info");

        pages = (ViewFlow) infos().findViewById(R.id.viewflow);
        Host.swipe(pages, 1);
        // Two swipes reach the links page.
        Host.swipe(pages, 1);
        ListView links = (ListView) main.findViewById(R.id.linksListView);
        Host.waitFor(() -> Host.texts(links).contains("Twitter"));
        // The third row (index 2) opens its address in an ACTION_VIEW intent; the site address is
        // also shown as a row's text.
        links.performItemClick(links.getChildAt(2), 2, 2);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://twitter.com/rana_artist", browser.getDataString());
        assertTrue(Host.texts(links).contains("http://www.rana-artist.example"));

        // A slow drag up the list folds the header by the finger's travel.
        View header = infos().findViewById(R.id.photos_list_layout);
        int open = header.getScrollY();
        // An upward drag of 40 pixels adds 40 to the header's scrollY, folding it by exactly the
        // finger's travel.
        Host.drag(links, -40);
        assertEquals(open + 40, header.getScrollY());
    }
}

package com.vallenix.artist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import fm.elissa.R;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** Job 1: launcher, splash, then the music screen with the artist's tracks, and the menu. */
    @Test
    public void theLauncherOpensTheMusicScreenAndItsMenu() throws Exception {
        MainActivity main = Host.launch();
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        Host.waitFor(() -> Host.texts(tracks).contains("Cedar"));
        List<String> shown = Host.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Rana", "Popular", "Cedar", "Cedar Songs", "Ya Leil")));

        main.findViewById(R.id.actionbar_menu_btn).performClick();
        Host.run(100);
        assertTrue(main.findViewById(R.id.left_drawer_container).isShown());
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            entries.add(((TextView) row.findViewById(R.id.menu_item_name_textview)).getText().toString());
        }
        assertEquals(List.of("My favorites", "Rana", "Tracks", "Albums", "Videos", "Lyrics", "Radio", "More info",
                "Social networks", "More music", "Share the app"), entries);
    }
}

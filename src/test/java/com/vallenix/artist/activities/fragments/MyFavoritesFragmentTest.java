/*
 * Likes a track and an album from their lists and a second track from the player, then checks that
 * My favorites shows all three. It also checks the header's drag, the tracks tab and that unliking
 * removes a row. setUp stores random credentials under "MyCredentials" before launch, so likes
 * saved by other tests never show here. like() finds a visible row by its text and taps its like
 * button.
 */
package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.utils.SharedPlayer;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fm.elissa.R;

/** Job 9: likes from the lists and the player, in My favorites. */
@RunWith(AppTestRunner.class)
public class MyFavoritesFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // The stand-in keeps likes for the whole run: this test is its own user.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("MyCredentials", "creds-" + UUID.randomUUID()).commit();
        main = Host.launch();
    }

    /** Taps the like button of the row showing that name. */
    private static void like(ListView list, String name) throws Exception {
        // Only rows currently laid out are searched, and children that are not ViewGroups are
        // skipped. Host.run(300) lets the like take effect, and a name with no visible row fails
        // the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && Host.texts(row).contains(name)) {
                row.findViewById(R.id.like_btn).performClick();
                Host.run(300);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void likedItemsShowInMyFavoritesAndAnUnlikeDropsThem() throws Exception {
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        Host.waitFor(() -> Host.texts(tracks).contains("Zahra"));
        like(tracks, "Zahra");

        Host.tapMenu(main, "Albums");
        ListView albums = (ListView) main.findViewById(R.id.albumsListView);
        Host.waitFor(() -> Host.texts(albums).contains("Beirut Nights"));
        like(albums, "Beirut Nights");

        // From the player.
        Host.tapMenu(main, "Tracks");
        Host.tapRow(tracks, "Habibi");
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());
        // Host.next(main) gives the player started by the Habibi tap; its like button likes the
        // playing track.
        Host.next(main).findViewById(R.id.actionbar_like_btn).performClick();
        Host.run(300);

        Host.tapMenu(main, "My favorites");
        View favorites = main.getSupportFragmentManager().findFragmentByTag("MyFavoritesFragment").getView();
        ListView liked = (ListView) favorites.findViewById(R.id.favoritesListView);
        Host.waitFor(() -> Host.texts(liked).contains("Habibi"));
        // The texts are captured before the drag, so the order checks use the list as it was first
        // shown.
        List<String> shown = Host.texts(liked);
        // A slow drag down the list pulls the header open by the finger's travel.
        View header = favorites.findViewById(R.id.favorites_list_layout);
        int folded = header.getScrollY();
        Host.drag(liked, 40);
        // A downward drag of 40 pixels subtracts 40 from the header's scrollY, the reverse of
        // folding.
        assertEquals(folded - 40, header.getScrollY());
        // The liked album is listed before the liked track.
        assertTrue(shown.toString(), shown.indexOf("Beirut Nights") < shown.indexOf("Zahra"));
        assertTrue(shown.contains("Habibi"));

        TextView tracksTab = (TextView) favorites.findViewById(R.id.tracks_action_textview);
        tracksTab.performClick();
        // The selected tab's text turns opaque white (0xFFFFFFFF).
        assertEquals(0xFFFFFFFF, tracksTab.getCurrentTextColor());

        // A second tap on an already-liked row's button unlikes it, and the row leaves the list
        // while Habibi stays.
        like(liked, "Zahra");
        Host.waitFor(() -> !Host.texts(liked).contains("Zahra"));
        assertTrue(Host.texts(liked).contains("Habibi"));
        assertFalse(Host.texts(liked).contains("Zahra"));
    }
}

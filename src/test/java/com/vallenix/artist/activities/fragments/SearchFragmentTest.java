/*
 * Drives SearchFragment. setUp opens it with the action bar's search button and keeps its root
 * view in search. query() fills the search box and fires the keyboard's search action. The tests
 * check mixed album, track and video results, opening a video in the player and sharing it,
 * opening an album, and refusing a query that is too short.
 */
package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.activities.PlayerActivity;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.utils.SharedPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import fm.elissa.R;

/** Job 8: search. */
@RunWith(AppTestRunner.class)
public class SearchFragmentTest {

    private MainActivity main;
    /**
     * Root view of the search fragment, shared by query() and both tests.
     */
    private View search;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        main = Host.launch();
        main.findViewById(R.id.actionbar_search_btn).performClick();
        Host.run(300);
        search = main.getSupportFragmentManager().findFragmentByTag("SearchFragment").getView();
    }

    private void query(String text) throws Exception {
        EditText box = (EditText) search.findViewById(R.id.search_bare_edittext);
        box.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH triggers the same handler as the
        // keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.run(100);
    }

    @Test
    public void albumsTracksAndVideosAreFoundAndOpened() throws Exception {
        ListView results = (ListView) search.findViewById(R.id.searchlistview);
        // An unrated track is found with its album.
        query("ahlan");
        Host.waitFor(() -> Host.texts(results).containsAll(List.of("Live in Byblos", "Ahlan")));

        query("cedar");
        Host.waitFor(() -> results.getAdapter().getCount() > 3);
        // An album row shows its track count, here "3 Tracks", next to tracks and videos matching
        // the query.
        assertTrue(Host.texts(results).containsAll(List.of("Cedar Songs", "3 Tracks", "Cedar", "Morning Light")));

        // The videos tab scrolls the list to the videos.
        search.findViewById(R.id.videos_action_textview).performClick();
        Host.run(200);
        assertTrue(Host.texts(results).contains("Cedar (Clip)"));

        // The video is the adapter's last item. A row view is built with getView because that row
        // may not be laid out among the list's visible children.
        int video = results.getAdapter().getCount() - 1;
        assertTrue(results.getAdapter().getItem(video) instanceof Video);
        results.performItemClick(results.getAdapter().getView(video, null, results), video, video);
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());
        // The video plays through SharedPlayer like a track, under its own title.
        assertEquals("Cedar (Clip)", SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        // A video found here is shared from the player like any other.
        PlayerActivity player = (PlayerActivity) Host.next(main);
        player.findViewById(R.id.actionbar_share_btn).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared subject is the title, a dash and the artist, and the text opens with
        // "Watching" and the title.
        assertEquals("Cedar (Clip) - Rana", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Watching Cedar (Clip) by Rana"));

        search.findViewById(R.id.albums_action_textview).performClick();
        // The loop clicks the first Album item and stops; after the albums tab, the check expects
        // AlbumsFragment on screen.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (results.getAdapter().getItem(i) instanceof Album) {
                results.performItemClick(results.getAdapter().getView(i, null, results), i, i);
                break;
            }
        }
        Host.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AlbumsFragment").isVisible());
    }

    @Test
    public void aOneCharacterQueryIsRefused() throws Exception {
        // A single character is refused with a toast, and the results list stays hidden (GONE).
        query("c");
        assertEquals("Type at least 2 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.searchlistview).getVisibility());
    }
}

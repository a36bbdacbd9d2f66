/*
 * Opens an album from the albums page and checks the AlbumsFragment that replaces it. The fragment
 * shows one page per album in a ViewFlow and selects the tapped album's page. Its track-list
 * header must ignore a tap on its own row, and its play, shuffle, share and like buttons act on
 * that album. The action bar's menu button works as Back from here.
 */
package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.managers.DBManager;
import com.vallenix.artist.utils.SharedPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.taptwo.android.widget.ViewFlow;

import fm.elissa.R;

/** Job 3: an album's page, opened from the albums page. */
@RunWith(AppTestRunner.class)
public class AlbumsFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        main = Host.launch();
    }

    @Test
    public void aTappedAlbumOpensOnItsTracksWhichPlayShuffleShareAndLike() throws Exception {
        Host.tapMenu(main, "Albums");
        ListView albums = (ListView) main.findViewById(R.id.albumsListView);
        Host.waitFor(() -> Host.names(albums).size() == 3);
        Host.tapRow(albums, "Beirut Nights");

        // The fragment is looked up by its tag "AlbumsFragment", the same tag the final check
        // uses.
        AlbumsFragment fragment = (AlbumsFragment) main.getSupportFragmentManager().findFragmentByTag("AlbumsFragment");
        assertTrue(fragment.isVisible());
        ViewFlow pages = (ViewFlow) fragment.getView().findViewById(R.id.viewflow);
        // Beirut Nights is the second row of the albums list, so its page sits at index 1 of the
        // ViewFlow.
        assertEquals(1, pages.getSelectedItemPosition());
        View page = pages.getSelectedView();
        ListView tracks = (ListView) page.findViewById(R.id.tracksListView);
        Host.waitFor(() -> Host.texts(page).containsAll(java.util.List.of("Beirut Nights", "Ya Leil", "Habibi", "Sea Road")));
        // The list's header row holds no track: a tap on it plays nothing and opens no player.
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        // Gives any playback that the header tap might have started time to begin, so the "not
        // playing" check below means something.
        Host.run(300);
        assertFalse(SharedPlayer.getInstance().isPlaying());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Play starts the album's first track and opens the player. The regex strips everything up
        // to the last dot, so only the simple class name is compared.
        page.findViewById(R.id.tracks_list_action_play_btn).performClick();
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());
        assertEquals("Ya Leil", SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        assertEquals("PlayerActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));

        page.findViewById(R.id.tracks_list_action_shuffle_btn).performClick();
        Host.run(200);
        assertTrue(SharedPlayer.getInstance().isShuffleOn());

        // The shared text ends with the album's page address, whose last path segment is the album
        // id 101.
        page.findViewById(R.id.tracks_list_action_share_btn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://music-site.example/en/albums/101"));

        page.findViewById(R.id.tracks_list_action_like_btn).performClick();
        // A like on the album stores its id "101" and swaps the button to its highlighted icon.
        assertTrue(DBManager.getInstance().isLiked("101"));
        assertEquals(R.drawable.albums_list_action_like_h,
                shadowOf(((android.widget.ImageButton) page.findViewById(R.id.tracks_list_action_like_btn)).getDrawable()).getCreatedFromResId());

        // The menu button is Back here.
        main.findViewById(R.id.actionbar_menu_btn).performClick();
        Host.run(300);
        // Either outcome counts as leaving the page: the fragment removed, or the fragment kept
        // but hidden.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AlbumsFragment") == null
                || !main.getSupportFragmentManager().findFragmentByTag("AlbumsFragment").isVisible());
    }
}

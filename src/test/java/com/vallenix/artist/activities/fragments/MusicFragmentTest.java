/*
 * Covers the music screen after a fresh launch: the albums and videos pages and their sort menu,
 * play all and shuffle on the track list, the lyrics page in each language, and a tap refused with
 * no network. The tracks list is on screen at launch, so the tests that use it need no menu tap.
 * Playback state is read from SharedPlayer.getInstance(), and started activities from the
 * Robolectric shadow of main.
 */
package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.activities.PlayerActivity;
import com.vallenix.artist.utils.SharedPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import fm.elissa.R;

/** Job 2: the music screen's pages, sorts, play all and shuffle, and lyrics. */
@RunWith(AppTestRunner.class)
public class MusicFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        main = Host.launch();
    }

    @Test
    public void theAlbumsAndVideosPagesAndTheirSorts() throws Exception {
        Host.tapMenu(main, "Albums");
        ListView albums = (ListView) main.findViewById(R.id.albumsListView);
        Host.waitFor(() ->Host.names(albums).size() == 3);
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Beirut Nights"));
        // This is the server's order; the sort tests below compare against it.
        assertEquals(List.of("Cedar Songs", "Beirut Nights", "Live in Byblos"),Host.names(albums));

        // The sort menu: "A-Z" sorts here, "Newest" asks the server again.
        main.findViewById(R.id.albums_list_action_sort_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.albums_list_action_sort_layout).getVisibility());
        // The first press applies "A-Z" at once, so no wait is needed and the button's label
        // changes to "A-Z". Pressing the same menu slot again gives "Newest", which reloads from
        // the server, so that result has to be awaited.
        main.findViewById(R.id.albums_list_action_order1_sort_btn).performClick();
        assertEquals(List.of("Beirut Nights", "Cedar Songs", "Live in Byblos"),Host.names(albums));
        assertEquals("A-Z", ((android.widget.Button) main.findViewById(R.id.albums_list_action_sort_btn)).getText().toString());
        main.findViewById(R.id.albums_list_action_sort_btn).performClick();
        main.findViewById(R.id.albums_list_action_order1_sort_btn).performClick();
        Host.waitFor(() ->Host.names(albums).equals(List.of("Live in Byblos", "Cedar Songs", "Beirut Nights")));

        Host.tapMenu(main, "Videos");
        ListView videos = (ListView) main.findViewById(R.id.videosListView);
        Host.waitFor(() -> Host.texts(videos).contains("Ya Leil (Clip)"));
        // The videos page lists Ya Leil (Clip) before Cedar (Clip).
        assertTrue(Host.texts(videos).indexOf("Ya Leil (Clip)") < Host.texts(videos).indexOf("Cedar (Clip)"));
    }

    @Test
    public void playAllAndShuffleStartThePlayer() throws Exception {
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        Host.waitFor(() ->Host.names(tracks).size() == 8);
        // Ahlan is unrated: its empty rating keeps its place, last in popularity.
        assertEquals("Ahlan", Host.names(tracks).get(7));
        // Play all starts the list's first row, Cedar, and opens PlayerActivity.
        main.findViewById(R.id.tracks_list_action_play_btn).performClick();
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());
        assertEquals("Cedar", SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());

        // Shuffle on the list turns the player's shuffle flag on; Host.run(300) leaves time for
        // that first.
        main.findViewById(R.id.tracks_list_action_shuffle_btn).performClick();
        Host.run(300);
        assertTrue(SharedPlayer.getInstance().isShuffleOn());
    }

    @Test
    public void theLyricsPageShowsATracksLyricsInEachLanguage() throws Exception {
        Host.tapMenu(main, "Lyrics");
        ListView lyricsTracks = (ListView) main.findViewById(R.id.lyrics_tracks_listview);
        Host.waitFor(() ->Host.names(lyricsTracks).size() == 5);
        // The lyrics page lists five tracks in alphabetical order.
        assertEquals(List.of("Cedar", "Habibi", "Ya Leil", "Ya Leil (Live)", "Zahra"),Host.names(lyricsTracks));

        Host.tapRow(lyricsTracks, "Ya Leil");
        WebView lyrics = (WebView) main.findViewById(R.id.lyrics_webview);
        Host.waitFor(() -> lyrics.getVisibility() == View.VISIBLE && shadowOf(lyrics).getLastLoadDataWithBaseURL() != null);
        // The tapped track's lyrics load first in their original language, with bold markup.
        assertTrue(shadowOf(lyrics).getLastLoadDataWithBaseURL().data.contains("<b>يا ليل</b>"));

        // The language tabs reload the same WebView; each check waits for the new text to replace
        // the old.
        main.findViewById(R.id.frensh_action_sort_textview).performClick();
        Host.waitFor(() -> shadowOf(lyrics).getLastLoadDataWithBaseURL().data.contains("<b>Ô nuit</b>, reste encore un peu"));
        main.findViewById(R.id.engish_action_sort_textview).performClick();
        // Its last asterisk has no pair and stays as it is.
        Host.waitFor(() -> shadowOf(lyrics).getLastLoadDataWithBaseURL().data.contains("<b>Oh night</b>, stay a little longer"));
        assertTrue(shadowOf(lyrics).getLastLoadDataWithBaseURL().data.contains("let the moon shine *"));
        // The selected tab's text turns opaque white (0xFFFFFFFF).
        assertEquals(0xFFFFFFFF, ((android.widget.TextView) main.findViewById(R.id.engish_action_sort_textview)).getCurrentTextColor());
    }

    @Test
    public void withoutANetworkATrackDoesNotPlay() throws Exception {
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        Host.waitFor(() -> Host.names(tracks).size() == 8);
        // A null active network makes the connectivity check see no connection. The toast and the
        // stopped player are asserted right after the tap, with no wait.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.tapRow(tracks, "Cedar");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPlayer.getInstance().isPlaying());
    }
}

/*
 * Drives the app from its launcher intent against the test servers and checks what a user sees and
 * what gets started: the music screen and its menu, the radio playing in the player, the share and
 * store intents, and the quit confirmation on Back. Each test begins from Host.newProcess, so
 * singletons such as the shared player start empty. Each test also waits on the main looper while
 * the app's threads load data.
 */
package com.vallenix.artist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.utils.SharedPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import fm.elissa.R;
import stubs.server.StubServers;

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
        // The track list fills only after the data loads, so the screen texts are read once a
        // track name appears.
        Host.waitFor(() -> Host.texts(tracks).contains("Cedar"));
        List<String> shown = Host.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Rana", "Popular", "Cedar", "Cedar Songs", "Ya Leil")));

        main.findViewById(R.id.actionbar_menu_btn).performClick();
        Host.run(100);
        assertTrue(main.findViewById(R.id.left_drawer_container).isShown());
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are built through the adapter rather than read off the screen, so entries out
            // of view still count, and their order must match exactly.
            View row = menu.getAdapter().getView(i, null, menu);
            entries.add(((TextView) row.findViewById(R.id.menu_item_name_textview)).getText().toString());
        }
        assertEquals(List.of("My favorites", "Rana", "Tracks", "Albums", "Videos", "Lyrics", "Radio", "More info",
                "Social networks", "More music", "Share the app"), entries);
    }

    /** Job 5: the menu's Radio entry plays the radio's tracks in the player. */
    @Test
    public void theRadioPlaysTheArtistsTracks() throws Exception {
        MainActivity main = Host.launch();
        Host.tapMenu(main, "Radio");
        // Playback is waited for because the radio's list loads off the main thread.
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());
        assertEquals(8, SharedPlayer.getInstance().getTracks().size());
        assertEquals("Cedar", SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        assertTrue(StubServers.requests().stream().anyMatch(r -> r.contains("/smart_radio.xml")));
        // The player is the activity the main screen starts next, and its track name may fill in
        // after it opens, hence the wait.
        PlayerActivity player = (PlayerActivity) Host.next(main);
        TextView name = (TextView) player.findViewById(R.id.player_track_name_textview);
        Host.waitFor(() -> name.getText().toString().equals("Cedar"));
    }

    /** Job 11: share the app, and more music from the store. */
    @Test
    public void theAppIsSharedAndMoreMusicOpensTheStore() throws Exception {
        MainActivity main = Host.launch();
        Host.tapMenu(main, "Share the app");
        // Sharing goes through a chooser, so the send intent with the subject and text sits inside
        // it as the extra intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The Rana app", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Get the official Rana app: https://play.google.com/store/apps/details?id=com.example.artistapp",
                send.getStringExtra(Intent.EXTRA_TEXT));

        Host.tapMenu(main, "More music");
        // Each read takes the next intent off the shadow's queue, so this one is the store intent,
        // not the earlier chooser.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://developer?id=ExampleDeveloper", store.getDataString());
    }

    /** Job 12: Back on the music screen asks; yes stops playback and ends the app. */
    @Test
    public void backAsksThenQuits() throws Exception {
        MainActivity main = Host.launch();
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        Host.waitFor(() -> Host.names(tracks).size() == 8);
        Host.tapRow(tracks, "Habibi");
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());

        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Do you really want to quit?", ((TextView) ask.findViewById(R.id.confirm_message_textview)).getText().toString());
        ((Button) ask.findViewById(R.id.cancel_btn)).performClick();
        // Cancel only closes the dialog; the activity keeps running.
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Button yes = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn);
        assertEquals("Yes", yes.getText().toString());
        // Host.exitStatus catches the process exit, and -1 is the status Yes ends the app with;
        // stopped playback and the finishing activity are checked after it.
        assertEquals(Integer.valueOf(-1), Host.exitStatus(yes::performClick));
        assertFalse(SharedPlayer.getInstance().isPlaying());
        assertTrue(main.isFinishing());
    }
}

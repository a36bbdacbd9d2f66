/*
 * Plays tracks through MainActivity and PlayerActivity, checking the state of the
 * SharedPlayer.getInstance() singleton against what the mini-player strip and the full player
 * show. setUp starts a new process, launches the main screen, waits for the eight-row track list
 * and starts "Ya Leil". Each test then works from that playing state: the strip's pause and open
 * actions, the player's queue, seek, repeat, shuffle, lyrics, like, share and back controls, and
 * the played-time stat that appears in the requests StubServers.requests() returns.
 */
package com.vallenix.artist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.managers.DBManager;
import com.vallenix.artist.utils.SharedPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import fm.elissa.R;
import stubs.server.StubServers;

/** Job 4: playback, the mini-player strip and the full player. */
@RunWith(AppTestRunner.class)
public class PlayerActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        main = Host.launch();
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        Host.waitFor(() -> Host.names(tracks).size() == 8);
        Host.tapRow(tracks, "Ya Leil");
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());
        // Takes the PlayerActivity intent started by the row tap, so that later
        // getNextStartedActivity calls in a test see only the intents that test causes.
        shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the resource id that the button's current drawable was inflated from, using the
     * Robolectric shadow; the cast means any view passed in must be an ImageButton. Tests compare
     * it with R.drawable ids to see icon swaps.
     */
    private static int drawable(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMiniPlayerShowsTheTrackPausesAndOpensThePlayer() throws Exception {
        assertEquals("Ya Leil", SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        View strip = main.findViewById(R.id.min_player_layout);
        Host.waitFor(() -> strip.isShown() && Host.texts(strip).contains("Ya Leil"));
        assertTrue(Host.texts(strip).contains("Beirut Nights"));

        // The same button toggles: the first click pauses and shows the play icon, and the second
        // resumes and shows the pause icon.
        View play = main.findViewById(R.id.player_action_play_btn);
        play.performClick();
        assertFalse(SharedPlayer.getInstance().isPlaying());
        assertEquals(R.drawable.albums_list_action_play, drawable(play));
        play.performClick();
        assertTrue(SharedPlayer.getInstance().isPlaying());
        assertEquals(R.drawable.player_action_pause, drawable(play));

        // A tap on the strip's centre starts PlayerActivity; the player's title is awaited because
        // it fills in after the activity starts.
        strip.findViewById(R.id.player_center_layout).performClick();
        PlayerActivity player = (PlayerActivity) Host.next(main);
        TextView name = (TextView) player.findViewById(R.id.player_track_name_textview);
        Host.waitFor(() -> "Ya Leil".equals(name.getText().toString()));
    }

    @Test
    public void thePlayersControlsAct() throws Exception {
        main.findViewById(R.id.player_center_layout).performClick();
        PlayerActivity player = (PlayerActivity) Host.next(main);
        TextView name = (TextView) player.findViewById(R.id.player_track_name_textview);

        // The last track plays to its end and playback stops; Previous plays Sea Road, whose end leads to Ahlan again.
        ListView queue = (ListView) player.findViewById(R.id.current_playlist_listview);
        // Ahlan is the queue's last row, so the 200 simulated seconds below run it past its end
        // with nothing after it to start.
        Host.tapRow(queue, "Ahlan");
        Host.waitFor(() -> "Ahlan".equals(name.getText().toString()) && SharedPlayer.getInstance().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Host.waitFor(() -> !SharedPlayer.getInstance().isPlaying());
        player.findViewById(R.id.player_action_previous_btn).performClick();
        Host.waitFor(() -> "Sea Road".equals(name.getText().toString()) && SharedPlayer.getInstance().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Host.waitFor(() -> "Ahlan".equals(name.getText().toString()) && SharedPlayer.getInstance().isPlaying());
        Host.tapRow(queue, "Ya Leil");
        Host.waitFor(() -> "Ya Leil".equals(name.getText().toString()) && SharedPlayer.getInstance().isPlaying());

        // Next and Previous step through the queue order: Zahra follows Ya Leil.
        player.findViewById(R.id.player_action_next_btn).performClick();
        Host.waitFor(() -> "Zahra".equals(name.getText().toString()) && SharedPlayer.getInstance().isPlaying());
        player.findViewById(R.id.player_action_previous_btn).performClick();
        Host.waitFor(() -> "Ya Leil".equals(name.getText().toString()) && SharedPlayer.getInstance().isPlaying());

        // Seek: the media reports it is all buffered, then the user drags the bar to 1:00.
        Host.buffered(SharedPlayer.getInstance().getMediaPlayer(), 100);
        // Gives the main looper time after the buffered report. The listener's onStopTrackingTouch
        // is then called directly, as a finger release would call it, and the check uses >= 60000
        // ms because playback keeps advancing after the seek.
        Host.run(1100);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_seekbar);
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Host.waitFor(() -> SharedPlayer.getInstance().getPlayedTrackCurrentPosition() >= 60000);

        View loop = player.findViewById(R.id.player_loop_btn);
        loop.performClick();
        assertEquals("Repeat on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.player_loop_btn_h, drawable(loop));
        View shuffle = player.findViewById(R.id.player_shuffle_btn);
        shuffle.performClick();
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertEquals(4, SharedPlayer.getInstance().getPlayMode());
        assertTrue(SharedPlayer.getInstance().isShuffleOn());
        assertEquals("Ya Leil", SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        shuffle.performClick();
        assertEquals("Shuffle off", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPlayer.getInstance().isShuffleOn());
        assertEquals("Ya Leil", SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        loop.performClick();
        assertEquals(0, SharedPlayer.getInstance().getPlayMode());

        // Shuffle, Next, then Repeat on and off, with shuffle on and then off: the track Next started stays.
        shuffle.performClick();
        player.findViewById(R.id.player_action_next_btn).performClick();
        Host.waitFor(() -> !"Ya Leil".equals(SharedPlayer.getInstance().getPlayedTrack().getTrackName())
                && SharedPlayer.getInstance().isPlaying());
        // Shuffle picks the next track at random, so the name is recorded rather than expected,
        // and the four loop clicks below must not replace it.
        String started = SharedPlayer.getInstance().getPlayedTrack().getTrackName();
        loop.performClick();
        loop.performClick();
        assertEquals(started, SharedPlayer.getInstance().getPlayedTrack().getTrackName());
        shuffle.performClick();
        loop.performClick();
        loop.performClick();
        assertEquals(0, SharedPlayer.getInstance().getPlayMode());
        assertEquals(started, SharedPlayer.getInstance().getPlayedTrack().getTrackName());

        // The queue: the tracks played, one tap plays another.
        assertEquals(8, Host.names(queue).size());
        Host.tapRow(queue, "Habibi");
        Host.waitFor(() -> "Habibi".equals(SharedPlayer.getInstance().getPlayedTrack().getTrackName()));

        player.findViewById(R.id.lyrics_btn).performClick();
        WebView lyrics = (WebView) player.findViewById(R.id.lyrics_webview);
        Host.waitFor(() -> lyrics.getVisibility() == View.VISIBLE);
        // Html.fromHtml drops the markup, so the lyric line matches as plain text even if it is
        // split by tags.
        assertTrue(Html.fromHtml(shadowOf(lyrics).getLastLoadDataWithBaseURL().data).toString().contains("حبيبي يا نور العين"));

        View like = player.findViewById(R.id.actionbar_like_btn);
        like.performClick();
        // Liking the playing Habibi stores its id "1002", and the button switches to the unlike
        // icon.
        assertTrue(DBManager.getInstance().isLiked("1002"));
        assertEquals(R.drawable.actionbar_unlike_icon, drawable(like));

        player.findViewById(R.id.actionbar_share_btn).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // Share opens a chooser; the text to share sits in the intent wrapped under EXTRA_INTENT.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Habibi"));

        // The back button is found by its icon among the window's touchable views, and the last
        // match wins. If none matches, back stays null and the click throws, which fails the test.
        View back = null;
        for (View view : player.getWindow().getDecorView().getTouchables()) {
            if (view instanceof ImageButton && drawable(view) == R.drawable.actionbar_back_icon) {
                back = view;
            }
        }
        back.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void thePlayedTimeIsSentAsAStat() throws Exception {
        // Lets the first track (id 1001) play for about five seconds before Next. The expected
        // stats POST must carry a single-digit duration from 5 to 9, an empty yala_credentials
        // value and mode stream.
        Host.run(5000);
        main.findViewById(R.id.player_center_layout).performClick();
        PlayerActivity player = (PlayerActivity) Host.next(main);
        player.findViewById(R.id.player_action_next_btn).performClick();
        Host.waitFor(() -> StubServers.requests().stream().anyMatch(
                r -> r.matches("POST api.example /streams/1001/stats\\.xml\\?duration=[5-9]&yala_credentials=&mode=stream")));
    }
}

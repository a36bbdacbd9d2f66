/*
 * Checks the playback notification the app posts under id 1234: what its title and text hold as
 * the two names arrive, that it stays ongoing, and that cancelling or pausing removes it. Each
 * test starts with Host.newProcess, so singletons from an earlier test do not carry over.
 */
package com.vallenix.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.utils.SharedPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fm.elissa.R;

/** Job 17: the playback notification. */
@RunWith(AppTestRunner.class)
public class YalaApplicationTest {

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null while nothing is posted under id 1234.
     */
    private Notification shown() {
        return shadowOf(notifications).getNotification(1234);
    }

    @Test
    public void theNotificationHoldsTheNamesThenIsCancelled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the first name is given here; the later call gives only the second, which shows the
        // app keeps the first name across calls.
        YalaApplication.triggerNotification(app, "Zahra", null);
        Host.waitFor(() -> shown() != null);
        // Until both names are known, the running message.
        assertEquals("Rana", shadowOf(shown()).getContentTitle().toString());
        assertEquals("Rana is running", shadowOf(shown()).getContentText().toString());

        YalaApplication.triggerNotification(app, null, "Rana");
        // Waited for rather than read at once, since the update may land after the call returns.
        Host.waitFor(() -> "Zahra".equals(shadowOf(shown()).getContentTitle().toString()));
        assertEquals("Rana", shadowOf(shown()).getContentText().toString());
        assertEquals(Notification.FLAG_ONGOING_EVENT, shown().flags & Notification.FLAG_ONGOING_EVENT);

        // The cancel is checked without waiting, so it must take effect within the call.
        YalaApplication.cancelNotification(app);
        assertNull(shown());
    }

    @Test
    public void playingShowsItAndPausingRemovesIt() throws Exception {
        MainActivity main = Host.launch();
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        // Eight is the track count the test server lists; tapping before the list loads would find
        // no row.
        Host.waitFor(() -> Host.names(tracks).size() == 8);
        Host.tapRow(tracks, "Habibi");
        Host.waitFor(() -> shown() != null && "Habibi".equals(shadowOf(shown()).getContentTitle().toString()));

        // The play button toggles, so on a playing track it pauses, and the notification must be
        // gone right after the click.
        main.findViewById(R.id.player_action_play_btn).performClick();
        assertEquals(false, SharedPlayer.getInstance().isPlaying());
        assertNull(shown());
    }
}

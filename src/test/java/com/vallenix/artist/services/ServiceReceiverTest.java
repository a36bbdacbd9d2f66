/*
 * Tests that a phone call pauses SharedPlayer and that the end of the call resumes it. The test
 * launches MainActivity, waits for the track list, taps a track until it plays, then moves the
 * phone through ringing, off-hook and idle, checking the player after each step.
 */
package com.vallenix.artist.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.utils.SharedPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fm.elissa.R;

/** Job 17: a phone call pauses the player, which resumes when it ends. */
@RunWith(AppTestRunner.class)
public class ServiceReceiverTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** The phone's part: the call state changes and the system tells the receivers. */
    private static void callState(int state, String extra) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
        Host.run(100);
    }

    @Test
    public void aRingingPhonePausesAndTheEndOfTheCallResumes() throws Exception {
        MainActivity main = Host.launch();
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        // Waits for all eight rows to load before tapping one by its name.
        Host.waitFor(() -> Host.names(tracks).size() == 8);
        Host.tapRow(tracks, "Zahra");
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());

        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(SharedPlayer.getInstance().isPlaying());
        callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        // The player stays paused while the call is answered; only the return to idle resumes it.
        assertFalse(SharedPlayer.getInstance().isPlaying());
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(SharedPlayer.getInstance().isPlaying());
    }
}

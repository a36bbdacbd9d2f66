/*
 * Pauses the shared player during phone calls and resumes it afterwards. Each broadcast received
 * registers a new call-state listener with the telephony service. The listener pauses playback
 * when a call rings or is answered, and resumes it when the line goes idle, but only if it was the
 * one that paused playing audio. The flags live on the receiver instance and are shared by every
 * listener it creates.
 */
package com.vallenix.artist.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vallenix.artist.utils.SharedPlayer;

public class ServiceReceiver extends BroadcastReceiver {

    private boolean videoWasPlaying = false;
    private boolean audioWasPlaying = false;


    @Override
    public void onReceive(Context context, Intent intent) {

        // A fresh listener is registered on every onReceive; this code never unregisters the
        // earlier ones.
        MyPhoneStateListener PhoneListener = new MyPhoneStateListener();
        TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    public class MyPhoneStateListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {

                // Resumes only when a ring or answer had paused active playback, then clears the
                // flags so a later idle event does not restart audio the user stopped.
                case TelephonyManager.CALL_STATE_IDLE: {
                    if (audioWasPlaying) {
                        SharedPlayer.getInstance().resume();
                    }
                    audioWasPlaying = false;
                    videoWasPlaying = false;
                }
                Log.e("onCallStateChanged", "IDLE");
                break;
                // After a ringing call is answered, the player is already paused, so isPlaying is
                // false and the flag set while ringing stays true.
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    if (SharedPlayer.getInstance().isPlaying()) {
                        audioWasPlaying = true;
                        SharedPlayer.getInstance().pause();
                    }
                }
                Log.e("onCallStateChanged", "OFFHOOK");
                break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (SharedPlayer.getInstance().isPlaying()) {
                        audioWasPlaying = true;
                        SharedPlayer.getInstance().pause();
                    }
                }
                Log.e("onCallStateChanged", "RINGING");
                break;
                default:
                    break;
            }
        }
    }
}

package com.vallenix.artist.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for the music audio focus and tells the player when it gains or loses it.
 * Each helper listens on its own, so the helper a new one replaces hears the loss.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	public interface MusicFocusable {
		void onGainedAudioFocus();

		void onLostAudioFocus(boolean canDuck);
	}

	private AudioManager audioManager;
	private MusicFocusable focusable;

	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		this.audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		this.focusable = focusable;
	}

	public boolean requestFocus() {
		// Asks for lasting focus on the music stream. The result is false when the system does not
		// grant focus at once.
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any other focus change is ignored.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			focusable.onGainedAudioFocus();
			break;
		// A loss, lasting or brief, means stop rather than play more quietly.
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			focusable.onLostAudioFocus(false);
			break;
		// Only this kind of loss lets the player keep going at a lower volume.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			focusable.onLostAudioFocus(true);
			break;
		}
	}
}

/*
 * Full-screen player screen that mirrors and drives the shared SharedPlayer singleton. onCreate
 * wires the views and registers the activity as a player observer. The player then pushes state
 * through onPlayerUpdate, onPlayingTrackChange and onTracksListChange, and updateDisplay copies
 * the track name, duration, position, buffering and play mode onto the controls. User input from
 * the seek bar, the play, next, previous, loop and shuffle buttons, and playlist taps goes
 * straight back to SharedPlayer, so the player holds the playback state, not this activity. Video
 * tracks draw into a SurfaceView whose holder is handed to or taken from the player as the surface
 * and track type change, and lyrics are requested through DataManager and arrive later in
 * dataLoaded.
 */
package com.vallenix.artist.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.adapters.HomeTracksAdapter;
import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Lyrics;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.ShareManager;
import com.vallenix.artist.utils.Constants;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.DistantImageView;
import com.vallenix.artist.views.MyProgressDialog;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Takes three roles: callback for DataManager results, observer of SharedPlayer events, and
 * listener for the video surface's lifecycle.
 */
public class PlayerActivity extends Activity implements DataManager.DataLoadCallback, SharedPlayer.PlayerObserver,
		SurfaceHolder.Callback {

	/**
	 * Set only by actionbar_back_btn_click and read by onPause.
	 */
	private boolean finished = false;

	private DistantImageView player_image_bg;
	private SurfaceView videoView;
	/**
	 * Video
	 */
	private boolean mIsVideoReadyToBePlayed = false;

	/**
	 * Captured in onPause and read in surfaceDestroyed, so playback that was running when the
	 * screen paused is restarted after the video surface is torn down.
	 */
	boolean wasPlaying = false;

	private ListView current_playlist_listview;
	private HomeTracksAdapter playingTracksAdapter;
	private WebView lyrics_webview;
	/**
	 * Last lyrics received in dataLoaded; getLyrics reuses them only while their track id matches
	 * the playing track.
	 */
	private Lyrics lyrics;
	private Button lyrics_btn, current_playlist_btn;
	/**
	 * Set in onResume and cleared in onDestroy, so it holds the most recently resumed player
	 * screen or null.
	 */
	private static PlayerActivity instance = null;

	public static PlayerActivity getInstance() {
		return instance;
	}

	/**
	 * Returns the SurfaceView used for video output.
	 */
	public SurfaceView getYouTubePlayer() {
		return videoView;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Runs before super.onCreate and setContentView so the stored app language is already in
		// force when the layout and its strings are inflated.
		checkLanguage();
		super.onCreate(icicle);
		setContentView(R.layout.player);
		YalaApplication.getInstance().setContext(getApplicationContext());
		// Balanced by unregisterObserver in onDestroy; from here on, player callbacks can reach
		// this instance.
		SharedPlayer.getInstance().registerObserver(this);
		YalaApplication.configureMediaPlayer(this);
		videoView = (SurfaceView) findViewById(R.id.playerVideo);
		player_image_bg = (DistantImageView) findViewById(R.id.player_image_bg);
		// Background art is set here only when a track is already loaded; otherwise
		// onPlayingTrackChange sets it later.
		if (SharedPlayer.getInstance().getPlayedTrack() != null)
			player_image_bg.setUrl(SharedPlayer.getInstance().getPlayedTrack().getLargeAlbumPhoto());
		// The activity receives the surface created, changed and destroyed callbacks, which resize
		// the view and detach the holder from the player.
		holder = videoView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		player_action_play_btn = (ImageButton) findViewById(R.id.player_action_play_btn);
		player_action_previous_btn = (ImageButton) findViewById(R.id.player_action_previous_btn);
		player_action_next_btn = (ImageButton) findViewById(R.id.player_action_next_btn);

		player_track_name_textview = (TextView) findViewById(R.id.player_track_name_textview);
		player_album_name_textview = (TextView) findViewById(R.id.player_album_name_textview);

		player_loading_progressbar = (ProgressBar) findViewById(R.id.player_loading_progressbar);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Half width of the timing bubble: 18dp converted to pixels, for example 36 px at density
		// 2.0. setTimingScroll uses it to centre the bubble over the thumb.
		timingBgHalfWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
				getResources().getDisplayMetrics());

		player_timing_layout = (RelativeLayout) findViewById(R.id.player_timing_layout);
		player_timing_textview = (TextView) findViewById(R.id.player_timing_textview);

		// The empty click listener makes the layout clickable, so after ACTION_DOWN it keeps
		// receiving the move and up events that the touch listener below forwards to the seek bar.
		player_timing_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		player_timing_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging the time bubble drives the seek bar with the same events; returning
				// false lets the layout's own touch handling run as well.
				player_seekbar.dispatchTouchEvent(event);
				return false;
			}
		});

		player_seekbar = (SeekBar) findViewById(R.id.player_seekbar);
		player_progressbar = (ProgressBar) findViewById(R.id.player_progressbar);
		// Placeholder range of 100 until updateDisplay learns the duration and switches both bars
		// to milliseconds.
		player_seekbar.setMax(100);
		player_progressbar.setMax(100);
		player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar myseekBar) {
				// On release the bar seeks only inside the buffered part. Example: 40 percent
				// buffered of a 200000 ms track gives a limit of 80000. Releasing at 50000 seeks
				// there; releasing at 120000, or while the position is still 0, first snaps both
				// bars to 79999 and then seeks to that.
				try {
					int pos = SharedPlayer.getInstance().getPlayedTrackCurrentPosition();
					int dur = SharedPlayer.getInstance().getPlayedTrackDuration();
					int percent = SharedPlayer.getInstance().getBufferingPercent();
					if ((pos > 0) && (myseekBar.getProgress() < (percent * dur) / 100)) {
						seekChange(myseekBar);
						player_progressbar.setProgress(myseekBar.getProgress());
						setTimingScroll(timingBgHalfWidth, screenWidth, player_seekbar.getProgress(),
								player_seekbar.getMax());
					} else {
						player_seekbar.setProgress((percent * dur) / 100 - 1);
						player_progressbar.setProgress((percent * dur) / 100 - 1);
						setTimingScroll(timingBgHalfWidth, screenWidth, player_seekbar.getProgress(),
								player_seekbar.getMax());
						seekChange(myseekBar);
					}
				} catch (Exception e) {
				}
				// Whatever the outcome, the draggable bar is hidden again and the plain progress
				// bar is shown; the touch listeners below swap them back on the next touch.
				player_seekbar.setVisibility(View.GONE);
				player_progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar myseekBar) {
				// Applies the same buffered-limit clamp as onStopTrackingTouch when a drag begins,
				// but does not seek yet.
				try {
					int pos = SharedPlayer.getInstance().getPlayedTrackCurrentPosition();
					int dur = SharedPlayer.getInstance().getPlayedTrackDuration();
					int percent = SharedPlayer.getInstance().getBufferingPercent();
					if ((pos > 0) && (myseekBar.getProgress() < (percent * dur) / 100)) {
					} else {
						player_seekbar.setProgress((percent * dur) / 100 - 1);
						player_progressbar.setProgress((percent * dur) / 100 - 1);
						setTimingScroll(timingBgHalfWidth, screenWidth, player_seekbar.getProgress(),
								player_seekbar.getMax());
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onProgressChanged(SeekBar myseekBar, int progress, boolean fromUser) {

				// Runs for user drags and for progress set in code alike. The clamp keeps the
				// thumb below the buffered limit, and the time bubble follows every change.
				try {
					int pos = SharedPlayer.getInstance().getPlayedTrackCurrentPosition();
					int dur = SharedPlayer.getInstance().getPlayedTrackDuration();
					int percent = SharedPlayer.getInstance().getBufferingPercent();
					if ((pos > 0) && (myseekBar.getProgress() < (percent * dur) / 100)) {
					} else {
						player_seekbar.setProgress((percent * dur) / 100 - 1);
						player_progressbar.setProgress((percent * dur) / 100 - 1);
					}
					setTimingScroll(timingBgHalfWidth, screenWidth, player_seekbar.getProgress(),
							player_seekbar.getMax());
				} catch (Exception e) {
				}
			}
		});

		// Touching either bar shows the seek bar and hides the progress bar; returning false
		// leaves the gesture to the seek bar's normal handling.
		player_seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				player_seekbar.setVisibility(View.VISIBLE);
				player_progressbar.setVisibility(View.GONE);
				return false;
			}
		});

		player_progressbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				player_seekbar.setVisibility(View.VISIBLE);
				player_progressbar.setVisibility(View.GONE);
				return false;
			}
		});

		// Toggles playback based on the player's current state; notifyDataSetChanged redraws the
		// playlist rows so they match.
		player_action_play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SharedPlayer.getInstance().isPlaying()) {
					SharedPlayer.getInstance().pause();
					player_action_play_btn.setImageResource(R.drawable.albums_list_action_play);
					playingTracksAdapter.notifyDataSetChanged();
				} else {
					SharedPlayer.getInstance().play();
					player_action_play_btn.setImageResource(R.drawable.player_action_pause);
					playingTracksAdapter.notifyDataSetChanged();
				}
			}
		});

		player_action_next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNextTrack(v);
			}
		});

		player_action_previous_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPreviousTrack(v);
			}
		});

		current_playlist_listview = (ListView) findViewById(R.id.current_playlist_listview);
		playingTracksAdapter = new HomeTracksAdapter(getApplicationContext());
		playingTracksAdapter.setFromPlayer(true);
		current_playlist_listview.setAdapter(playingTracksAdapter);
		current_playlist_listview.setOnItemClickListener(new AdapterList());

		current_playlist_btn = (Button) findViewById(R.id.current_playlist_btn);
		current_playlist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrentPlaylist();
			}
		});

		// The adapter is given the player's track list. addHeader inserts the row that
		// AdapterList's position - 1 offset accounts for.
		playingTracksAdapter.setTracks(SharedPlayer.getInstance().getTracks());
		playingTracksAdapter.addHeader();

		lyrics_webview = (WebView) findViewById(R.id.lyrics_webview);

		lyrics_btn = (Button) findViewById(R.id.lyrics_btn);
		lyrics_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLyrics();
			}
		});
		actionbar_like_btn = (ImageButton) findViewById(R.id.actionbar_like_btn);
		// The like icon reflects the track playing at creation time; actionbar_like_btn_click
		// keeps it in step after that.
		if ((SharedPlayer.getInstance().getPlayedTrack() != null)
				&& SharedPlayer.getInstance().getPlayedTrack().isLiked()) {
			actionbar_like_btn.setImageResource(R.drawable.actionbar_unlike_icon);
		} else {
			actionbar_like_btn.setImageResource(R.drawable.actionbar_like_icon);
		}
		player_loop_btn = (ImageButton) findViewById(R.id.player_loop_btn);
		player_shuffle_btn = (ImageButton) findViewById(R.id.player_shuffle_btn);

		// Play mode values as this class uses them: 0 neither, 1 loop only, 3 shuffle only, 4
		// both. Any other value shows both buttons off.
		if (SharedPlayer.getInstance().getPlayMode() == 4) {
			player_loop_btn.setImageResource(R.drawable.player_loop_btn_h);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn_h);
		} else if (SharedPlayer.getInstance().getPlayMode() == 3) {
			player_loop_btn.setImageResource(R.drawable.player_loop_btn);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn_h);
		} else if (SharedPlayer.getInstance().getPlayMode() == 1) {
			player_loop_btn.setImageResource(R.drawable.player_loop_btn_h);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn);
		} else {
			player_loop_btn.setImageResource(R.drawable.player_loop_btn);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Published here rather than in onCreate, so getInstance returns this screen only once it
		// has been resumed.
		instance = this;
		YalaApplication.getInstance().setContext(getApplicationContext());
		YalaApplication.activityResumed(this);
		// Cleared while the screen is in front; onPause sets it again when the screen is left
		// without finishing.
		YalaApplication.getInstance().topActivity = null;

		Track currentTrack = SharedPlayer.getInstance().getPlayedTrack();
		if (currentTrack != null) {
			player_track_name_textview.setText(currentTrack.getTrackName());
			player_album_name_textview.setText(currentTrack.getAlbumName());
			// A null album name, or one shorter than two characters, hides the album line.
			if ((currentTrack.getAlbumName() != null) && (currentTrack.getAlbumName().length() >= 2)) {
				player_album_name_textview.setVisibility(View.VISIBLE);
			} else {
				player_album_name_textview.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		Log.e("NewPlayerActivity", "onPause");
		super.onPause();
		// finished is set only by actionbar_back_btn_click. A pause caused by leaving that way, or
		// by any other finish, does not register this screen as the one to return to.
		if (!finished && !isFinishing()) {
			YalaApplication.getInstance().topActivity = this;
		} else {
			YalaApplication.getInstance().topActivity = null;
		}
		YalaApplication.activityPaused(MainActivity.getInstance());

		// Read by surfaceDestroyed when the window's surface goes away after the pause.
		wasPlaying = SharedPlayer.getInstance().isPlaying();
	}

	/**
	 * Static, so it is shared by all instances. surfaceDestroyed sets it, and it is cleared once
	 * onAttachedToWindow or updateDisplay hands the holder back to the player.
	 */
	static boolean sufaceDestroyed = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// Video tracks get the holder back only if the surface was destroyed earlier. Audio
			// tracks detach it and hide the view. Any exception also leaves the video view hidden.
			if ((SharedPlayer.getInstance().getPlayedTrack() != null)
					&& SharedPlayer.getInstance().getPlayedTrack().isVideoNotAudio()) {
				videoView.setVisibility(View.VISIBLE);
				if (sufaceDestroyed) {
					SharedPlayer.getInstance().setHolder(holder);
					sufaceDestroyed = false;
				}
			} else {
				videoView.setVisibility(View.GONE);
				SharedPlayer.getInstance().setHolder(null);
			}
		} catch (Exception e) {
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Seeks to the bar's progress, which is in milliseconds once updateDisplay has set the range.
	 * Values under 1000 are raised to 1000, so a seek never lands inside the first second.
	 * Failures are logged, not rethrown.
	 */
	private void seekChange(View v) {
		try {
			SeekBar sb = (SeekBar) v;
			int progrss = sb.getProgress();
			if (progrss < 1000) {
				progrss = 1000;
			}
			SharedPlayer.getInstance().seekToPosition(progrss);
			Log.v("progress is ", progrss + "");
		} catch (Exception e) {
			Log.e("seekChange:", "Exception=" + e);
		}
	}

	public void actionbar_back_btn_click(View v) {
		// Marks a deliberate exit before the back navigation, so onPause clears topActivity
		// instead of keeping this screen.
		finished = true;
		onBackPressed();
	}

	public void actionbar_download_btn_click(View v) {

	}

	public void actionbar_share_btn_click(View v) {
		ShareManager.showPopupShare(SharedPlayer.getInstance().getPlayedTrack(), this, this);
	}

	/**
	 * Flips the liked flag on the playing track first, then updates the icon to match and sends a
	 * "like" or "unlike" request with a null callback. It reads the played track without a null
	 * check.
	 */
	public void actionbar_like_btn_click(View v) {
		Track track = SharedPlayer.getInstance().getPlayedTrack();
		track.setLiked(!track.isLiked());
		Like like = new Like();
		like.setId(track.getId());
		like.setType(track.getType());
		like.setLikable(track);
		if (track.isLiked()) {
			actionbar_like_btn.setImageResource(R.drawable.actionbar_unlike_icon);
			BillingManager.getInstance().setLike(null, like, "like");
		} else {
			actionbar_like_btn.setImageResource(R.drawable.actionbar_like_icon);
			BillingManager.getInstance().setLike(null, like, "unlike");
		}

	}

	ImageButton actionbar_like_btn;

	public void actionbar_search_btn_click(View v) {
		// Sets MainActivity's search flag, then leaves this screen through the usual back path.
		MainActivity.launch_search_action = true;
		onBackPressed();
	}

	public void actionbar_menu_context_btn_click(View v) {

	}

	ImageButton player_loop_btn;
	ImageButton player_shuffle_btn;

	/**
	 * Loop toggles within the pairs 0 and 1, and 3 and 4, so the shuffle half of the mode is kept.
	 * A toast confirms each change; other mode values change nothing.
	 */
	public void player_loop_btn_click(View v) {
		if (SharedPlayer.getInstance().getPlayMode() == 0) {
			SharedPlayer.getInstance().setPlayMode(1);
			player_loop_btn.setImageResource(R.drawable.player_loop_btn_h);
			MyToast.showToast(getApplicationContext(), getString(R.string.loopOn), Toast.LENGTH_SHORT);
		} else if (SharedPlayer.getInstance().getPlayMode() == 3) {
			SharedPlayer.getInstance().setPlayMode(4);
			player_loop_btn.setImageResource(R.drawable.player_loop_btn_h);
			MyToast.showToast(getApplicationContext(), getString(R.string.loopOn), Toast.LENGTH_SHORT);
		} else if (SharedPlayer.getInstance().getPlayMode() == 1) {
			SharedPlayer.getInstance().setPlayMode(0);
			player_loop_btn.setImageResource(R.drawable.player_loop_btn);
			MyToast.showToast(getApplicationContext(), getString(R.string.loopOff), Toast.LENGTH_SHORT);
		} else if (SharedPlayer.getInstance().getPlayMode() == 4) {
			SharedPlayer.getInstance().setPlayMode(3);
			player_loop_btn.setImageResource(R.drawable.player_loop_btn);
			MyToast.showToast(getApplicationContext(), getString(R.string.loopOff), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Shuffle toggles within the pairs 0 and 3, and 1 and 4, so looping is kept as it was. A toast
	 * confirms each change; other mode values change nothing.
	 */
	public void player_shuffle_btn_click(View v) {
		if (SharedPlayer.getInstance().getPlayMode() == 0) {
			SharedPlayer.getInstance().setPlayMode(3);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn_h);
			MyToast.showToast(getApplicationContext(), getString(R.string.shuffleEnabled), Toast.LENGTH_SHORT);
		} else if (SharedPlayer.getInstance().getPlayMode() == 1) {
			SharedPlayer.getInstance().setPlayMode(4);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn_h);
			MyToast.showToast(getApplicationContext(), getString(R.string.shuffleEnabled), Toast.LENGTH_SHORT);
		} else if (SharedPlayer.getInstance().getPlayMode() == 3) {
			SharedPlayer.getInstance().setPlayMode(0);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn);
			MyToast.showToast(getApplicationContext(), getString(R.string.shuffleDisabled), Toast.LENGTH_SHORT);
		} else if (SharedPlayer.getInstance().getPlayMode() == 4) {
			SharedPlayer.getInstance().setPlayMode(1);
			player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn);
			MyToast.showToast(getApplicationContext(), getString(R.string.shuffleDisabled), Toast.LENGTH_SHORT);
		}
	}

	private void checkLanguage() {
		// The language comes from the "ApplicationLanguage" preference, falling back to the device
		// language. It replaces the JVM default locale and the base context's resource
		// configuration.
		SharedPreferences prefs = getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);
		String lang = prefs.getString("ApplicationLanguage", Locale.getDefault().getLanguage());
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	private ImageButton player_action_play_btn;
	private ImageButton player_action_previous_btn;
	private ImageButton player_action_next_btn;
	private TextView player_track_name_textview;
	private TextView player_album_name_textview;
	private ProgressBar player_loading_progressbar;

	private SeekBar player_seekbar;
	private ProgressBar player_progressbar;
	TextView player_timing_textview;
	RelativeLayout player_timing_layout;
	/**
	 * Pixel size measured once in onCreate and passed to every setTimingScroll call, together with
	 * screenWidth below.
	 */
	int timingBgHalfWidth;

	int screenWidth;

	private void playNextTrack(View btn) {
		// Clears the display and re-routes the video holder before asking the player for the next
		// track; the new track's details come through later callbacks.
		resetPlayer();
		SharedPlayer player = SharedPlayer.getInstance();
		player.playNext();
	}

	/**
	 * Chooses the video surface from the track that is current when this is called, then blanks
	 * the names, sets the time to "00:00", moves the bubble to the start and zeroes both bars,
	 * including their buffered progress. Any exception hides the video view.
	 */
	private void resetPlayer() {
		try {
			if (SharedPlayer.getInstance().getPlayedTrack().isVideoNotAudio()) {
				videoView.setVisibility(View.VISIBLE);
				SharedPlayer.getInstance().setHolder(holder);
			} else {
				videoView.setVisibility(View.GONE);
				SharedPlayer.getInstance().setHolder(null);
			}
		} catch (Exception e) {
			videoView.setVisibility(View.GONE);
		}
		player_track_name_textview.setText("");
		player_album_name_textview.setText("");
		player_timing_textview.setText("00:00");
		setTimingScroll(timingBgHalfWidth, screenWidth, 0, player_seekbar.getMax());

		player_seekbar.setProgress(0);
		player_progressbar.setProgress(0);

		player_seekbar.setSecondaryProgress(0);
		player_progressbar.setSecondaryProgress(0);
	}

	private void playPreviousTrack(View btn) {
		// Unlike playNextTrack, this does not reset the display itself; onPlayingTrackChange calls
		// resetPlayer when the player reports the new track.
		SharedPlayer player = SharedPlayer.getInstance();
		player.playPrevious();
	}

	/**
	 * Holder of videoView, taken in onCreate and handed to or withdrawn from the player.
	 */
	private SurfaceHolder holder;

	/**
	 * Rebuilds every playback control from the player's state on each onPlayerUpdate. Any
	 * exception abandons the update silently and leaves the controls as they were.
	 */
	private void updateDisplay() {
		try {
			ArrayList<Track> tracks = SharedPlayer.getInstance().getTracks();
			int tracksNo = 0;
			if (tracks != null)
				tracksNo = tracks.size();
			Track currentTrack = tracks.get(SharedPlayer.getInstance().getPlayedTrackIndex());

			if ((tracks == null) || (tracks.size() == 0) || (currentTrack == null)) {
				return;
			}

			// For video, the album art is replaced by a black background, the holder is returned
			// if the surface had been destroyed, and the view is resized to the video's aspect
			// ratio.
			if (currentTrack.isVideoNotAudio()) {

				videoView.setVisibility(View.VISIBLE);

				if (player_image_bg.getDrawable() != null) {
					player_image_bg.setImageDrawable(null);
					player_image_bg.setBackgroundColor(0xFF000000);
				}
				if (sufaceDestroyed) {
					SharedPlayer.getInstance().setHolder(holder);
					sufaceDestroyed = false;
				}
				setVideoSurfaceSize();
			} else {
				if (videoView.getVisibility() != View.GONE) {
					videoView.setVisibility(View.GONE);
				}
			}

			if ((tracks != null) && (tracks.size() > 0) && (currentTrack != null)) {
				player_track_name_textview.setText(currentTrack.getTrackName());
				player_album_name_textview.setText(currentTrack.getAlbumName());
				if ((currentTrack.getAlbumName() != null) && (currentTrack.getAlbumName().length() >= 2)) {
					player_album_name_textview.setVisibility(View.VISIBLE);
				} else {
					player_album_name_textview.setVisibility(View.GONE);
				}

				// Duration in whole seconds. A positive value counts as loaded: the spinner goes,
				// and play is enabled with the pause icon. At zero the spinner shows and play is
				// disabled.
				int dur = SharedPlayer.getInstance().getPlayedTrackDuration() / 1000;
				if (dur > 0) {
					mIsVideoReadyToBePlayed = true;
					// The playlist is redrawn only on the change from loading to loaded, not on
					// every update.
					if (player_loading_progressbar.getVisibility() == View.VISIBLE) {
						playingTracksAdapter.notifyDataSetChanged();
					}
					player_loading_progressbar.setVisibility(View.GONE);
					player_action_play_btn.setEnabled(true);
					player_action_play_btn.setImageResource(R.drawable.player_action_pause);
				} else {
					player_loading_progressbar.setVisibility(View.VISIBLE);
					player_action_play_btn.setEnabled(false);
					player_action_play_btn.setImageResource(R.drawable.albums_list_action_play);
				}
				// Next is disabled on the last track in original order unless looping is on;
				// previous is handled the same way at index 0 below.
				if ((SharedPlayer.getInstance().getOriginalPlayedTrackIndex() == (tracks.size() - 1))
						&& !SharedPlayer.getInstance().isLoopingOn()) {
					player_action_next_btn.setEnabled(false);
					player_action_next_btn.setImageResource(R.drawable.player_action_next_d);
				} else {
					player_action_next_btn.setEnabled(true);
					player_action_next_btn.setImageResource(R.drawable.player_action_next);
				}
				// The real playing state then overrides the icon chosen above: pause while
				// playing, and play when paused but loaded.
				if (SharedPlayer.getInstance().isPlaying()) {
					player_action_play_btn.setImageResource(R.drawable.player_action_pause);
					if (player_loading_progressbar.getVisibility() == View.VISIBLE) {
						playingTracksAdapter.notifyDataSetChanged();
					}
					player_loading_progressbar.setVisibility(View.GONE);
				} else {
					if (dur > 0) {
						player_action_play_btn.setImageResource(R.drawable.albums_list_action_play);
						if (player_loading_progressbar.getVisibility() == View.VISIBLE) {
							playingTracksAdapter.notifyDataSetChanged();
						}
						player_loading_progressbar.setVisibility(View.GONE);
					}
				}
				if ((SharedPlayer.getInstance().getOriginalPlayedTrackIndex() == 0)
						&& !SharedPlayer.getInstance().isLoopingOn()) {
					player_action_previous_btn.setEnabled(false);
					player_action_previous_btn.setImageResource(R.drawable.player_action_previous_d);
				} else {
					player_action_previous_btn.setEnabled(true);
					player_action_previous_btn.setImageResource(R.drawable.player_action_previous);
				}

				if (SharedPlayer.getInstance().getPlayMode() == 4) {
					player_loop_btn.setImageResource(R.drawable.player_loop_btn_h);
					player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn_h);
				} else if (SharedPlayer.getInstance().getPlayMode() == 3) {
					player_loop_btn.setImageResource(R.drawable.player_loop_btn);
					player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn_h);
				} else if (SharedPlayer.getInstance().getPlayMode() == 1) {
					player_loop_btn.setImageResource(R.drawable.player_loop_btn_h);
					player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn);
				} else {
					player_loop_btn.setImageResource(R.drawable.player_loop_btn);
					player_shuffle_btn.setImageResource(R.drawable.player_shuffle_btn);
				}

				// Position is cut to whole seconds and multiplied back, so the bars move in 1000
				// ms steps; for example, 61500 ms shows as 61000. Buffering stays in ms: 50
				// percent of 200000 is 100000.
				int pos = SharedPlayer.getInstance().getPlayedTrackCurrentPosition() / 1000;

				int buffering = SharedPlayer.getInstance().getBufferingPercent()
						* SharedPlayer.getInstance().getPlayedTrackDuration() / 100;

				if (dur > 0) {
					// Both bars switch to a millisecond range; a 3 min 20 s track gives a max of
					// 200000.
					player_seekbar.setMax(dur * 1000);
					player_seekbar.setSecondaryProgress(buffering);

					player_seekbar.setProgress(pos * 1000);
					player_progressbar.setMax(dur * 1000);
					player_progressbar.setSecondaryProgress(buffering);

					player_progressbar.setProgress(pos * 1000);

					setTimingScroll(timingBgHalfWidth, screenWidth, player_seekbar.getProgress(),
							player_seekbar.getMax());
					SharedPlayer.getInstance().setOldPlayingDuration(dur * 1000);

				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTracksListChange() {
		// Replaces the adapter's tracks whenever the player's list changes.
		playingTracksAdapter.setTracks(SharedPlayer.getInstance().getTracks());
	}

	@Override
	public void onPlayingTrackChange() {

		// Blanks the controls and loads the new track's art; updateDisplay fills in the names and
		// timing on later updates. Exceptions from a missing track are ignored.
		resetPlayer();

		try {
			player_image_bg.setUrl(SharedPlayer.getInstance().getPlayedTrack().getLargeAlbumPhoto());
			playingTracksAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void onPlayerPlayStart() {
	}

	@Override
	public void onPlayerPlayVideo(Track track) {
	}

	@Override
	public void onPlayerPlayPause() {
	}

	@Override
	public void onPlayerPlayStop() {
	}

	@Override
	public void onPlayerUpdate() {
		// Each progress update from the player redraws the whole screen through updateDisplay.
		updateDisplay();
	}

	/**
	 * Highlights the lyrics tab. Lyrics already cached for the same track id are shown at once.
	 * Otherwise the loading views appear, the webview and playlist are hidden, and DataManager is
	 * asked with this as the callback, so the result arrives in dataLoaded.
	 */
	void getLyrics() {
		lyrics_btn.setTextColor(Color.WHITE);
		current_playlist_btn.setTextColor(Color.parseColor("#888888"));
		TextView noContentTextView = (TextView) PlayerActivity.this.findViewById(R.id.no_lyrics_text);
		noContentTextView.setVisibility(View.GONE);
		if ((lyrics != null)
				&& lyrics.getTrack().getTrackId().equals(SharedPlayer.getInstance().getPlayedTrack().getTrackId())) {
			showLyrics();
		} else {
			RelativeLayout lyrics_loading_layout = (RelativeLayout) PlayerActivity.this
					.findViewById(R.id.lyrics_loading_layout);
			lyrics_loading_layout.setVisibility(View.VISIBLE);
			ProgressBar progressBar = (ProgressBar) PlayerActivity.this.findViewById(R.id.lyrics_loading_progress_bar);
			progressBar.setVisibility(View.VISIBLE);
			TextView textView = (TextView) PlayerActivity.this.findViewById(R.id.lyrics_loading_textview);
			textView.setVisibility(View.VISIBLE);
			DataManager.getInstance().getTrackLyrics(SharedPlayer.getInstance().getPlayedTrack(), this, "ar");
			if (lyrics_webview == null) {
				lyrics_webview = (WebView) PlayerActivity.this.findViewById(R.id.lyrics_webview);
			}
			lyrics_webview.setVisibility(View.GONE);
			current_playlist_listview.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the tab highlight and hides every lyrics view, including any loading state, before
	 * showing the list.
	 */
	void showCurrentPlaylist() {
		lyrics_btn.setTextColor(Color.parseColor("#888888"));
		current_playlist_btn.setTextColor(Color.WHITE);
		lyrics_webview.setVisibility(View.GONE);
		RelativeLayout lyrics_loading_layout = (RelativeLayout) PlayerActivity.this
				.findViewById(R.id.lyrics_loading_layout);
		lyrics_loading_layout.setVisibility(View.GONE);
		ProgressBar progressBar = (ProgressBar) PlayerActivity.this.findViewById(R.id.lyrics_loading_progress_bar);
		progressBar.setVisibility(View.GONE);
		TextView textView = (TextView) PlayerActivity.this.findViewById(R.id.lyrics_loading_textview);
		textView.setVisibility(View.GONE);
		TextView noContentTextView = (TextView) PlayerActivity.this.findViewById(R.id.no_lyrics_text);
		noContentTextView.setVisibility(View.GONE);
		current_playlist_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * Renders the cached lyrics into the webview as a centred HTML table and hides the loading
	 * views. The no-lyrics message is shown when there is nothing to display.
	 */
	void showLyrics() {
		lyrics_webview.setBackgroundColor(0);
		WebSettings webSettings = lyrics_webview.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		String lyricsText = lyrics.getLyrics() != null ? lyrics.getLyrics() : "";

		// Text between a pair of asterisks is shown in bold
		while (lyricsText.indexOf("*") > -1) {
			// Example: "a *b* c" becomes "a <b>b</b> c". An asterisk with no partner stops the
			// loop and stays as plain text.
			int startIndex = lyricsText.indexOf("*");
			int endIndex = lyricsText.indexOf("*", startIndex + 1);
			if (endIndex < 0) {
				break;
			}
			lyricsText = lyricsText.substring(0, startIndex) + "<b>" + lyricsText.substring(startIndex + 1, endIndex)
					+ "</b>" + lyricsText.substring(endIndex + 1, lyricsText.length());
		}
		// Round trip through Html: the marked-up text is parsed and written back out as HTML.
		lyricsText = Html.toHtml(Html.fromHtml(lyricsText));

		String mimeType = "text/html";
		String encoding = "utf-8";
		String htmltext = "<html><head></head><body><table width=\"100%\"><tr><td align=center width=\"100%\" style='text-align:center; width: 100%;'>"
				+ lyricsText + "</td></tr></table><br/><br/></body></html>";

		lyrics_webview.setVisibility(View.VISIBLE);

		// No base URL or history URL; the page comes entirely from the string.
		lyrics_webview.loadDataWithBaseURL(null, htmltext, mimeType, encoding, null);

		RelativeLayout lyrics_loading_layout = (RelativeLayout) PlayerActivity.this
				.findViewById(R.id.lyrics_loading_layout);
		lyrics_loading_layout.setVisibility(View.GONE);
		ProgressBar progressBar = (ProgressBar) PlayerActivity.this.findViewById(R.id.lyrics_loading_progress_bar);
		progressBar.setVisibility(View.GONE);
		TextView textView = (TextView) PlayerActivity.this.findViewById(R.id.lyrics_loading_textview);
		textView.setVisibility(View.GONE);
		TextView noContentTextView = (TextView) PlayerActivity.this.findViewById(R.id.no_lyrics_text);

		// Missing lyrics, or lyrics of two characters or fewer, count as none: the loading layout
		// stays visible so the no-lyrics text can show.
		if (!((lyrics != null) && (lyrics.getLyrics() != null) && (lyrics.getLyrics().length() > 2))) {
			lyrics_loading_layout.setVisibility(View.VISIBLE);
			noContentTextView.setVisibility(View.VISIBLE);
		} else {
			lyrics_loading_layout.setVisibility(View.GONE);
			noContentTextView.setVisibility(View.GONE);
		}

		current_playlist_listview.setVisibility(View.GONE);
	}

	@Override
	public void dataLoaded(Object data) {
		try {
			if (data == null) {
				dataLoadingError(Constants.UNKNOWN_ERROR);
				return;
			}
			if (data instanceof Integer) {
				if (((Integer) data) == Constants.CONNECTION_ERROR) {
					MyToast.showToast(getApplicationContext(), getString(R.string.connectionError),
							Toast.LENGTH_SHORT);
					return;
				}
			} else

				if (data instanceof Like) {
				Like like = (Like) data;
				Log.e("dataLoaded:like", like.getType() + ":" + like.getId());
			} else if (data instanceof Lyrics) {
				lyrics = (Lyrics) data;
				showLyrics();
			}
		} catch (Exception e) {
		}
		MyProgressDialog.cancelProgressDialog();
	}

	@Override
	public void dataLoadingError(int errorCode) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.e("NewPlayerActivity", "surfaceChanged called");
		// A resize of the surface re-fits the view to the video's aspect ratio.
		setVideoSurfaceSize();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.e("NewPlayerActivity", "surfaceDestroyed called");
		// The player must stop drawing into the dead surface. The static flag tells
		// onAttachedToWindow and updateDisplay to hand the holder back later. Playback is
		// restarted if it was running at pause time.
		SharedPlayer.getInstance().setHolder(null);
		sufaceDestroyed = true;
		if (wasPlaying) {
			SharedPlayer.getInstance().play();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("NewPlayerActivity", "surfaceCreated called");
		setVideoSurfaceSize();
	}

	/**
	 * Fits the video to the screen width while keeping its aspect ratio; a 1280x720 video on a
	 * 1080 px wide screen gets a height of 607. Nothing is done while the video width is 0 or the
	 * height already matches, so repeated calls from updateDisplay leave the layout alone.
	 */
	public void setVideoSurfaceSize() {
		Log.e("NewPlayerActivity", "setVideoSurfaceSize");
		int videoWidth = SharedPlayer.getInstance().getVideoWidth();
		int videoHeight = SharedPlayer.getInstance().getVideoHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams lp = videoView.getLayoutParams();

		if ((videoWidth > 0) && (lp.height != (int) (((float) videoHeight / videoWidth) * screenWidth))) {
			lp.width = screenWidth;
			lp.height = (int) (((float) videoHeight / videoWidth) * screenWidth);
			videoView.setLayoutParams(lp);
			Log.e("videoWidth,videoHeight", lp.width + "," + lp.height);
		}
	}

	/**
	 * Playlist taps: the player index is the list position minus one, while getItem takes the raw
	 * list position. The offset pairs with the addHeader call in onCreate.
	 */
	class AdapterList implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> view, View convertView, int position, long id) {
			SharedPlayer.getInstance().playTrackAtPosition(position - 1, (Track) playingTracksAdapter.getItem(position));
		}
	}

	/**
	 * Moves the time bubble and prints the time as mm:ss. Example: half width 36, screen 1080,
	 * progress 30000 of 120000 gives scrollTo(36 - 270) = -234, which shifts the content 234 px to
	 * the right, and the text "00:30". A progress of 125000 shows "02:05".
	 */
	void setTimingScroll(int timingBgHalfWidth, int screenWidth, int progress, int max) {
		player_timing_layout.scrollTo(timingBgHalfWidth - (screenWidth * progress / max), 0);
		int timeInSeconds = progress / 1000;
		String time = ((timeInSeconds / 60) < 10 ? ("0" + timeInSeconds / 60) : ("" + timeInSeconds / 60)) + ":"
				+ (((timeInSeconds % 60) < 10 ? ("0" + timeInSeconds % 60) : ("" + timeInSeconds % 60)));
		player_timing_textview.setText(time);
	}

	/**
	 * Tapping the artwork toggles the share and like buttons, the control bar and the time bubble.
	 * INVISIBLE keeps their space, so the layout does not shift.
	 */
	public void player_image_bg_click(View v) {

		ImageButton actionbar_share_btn = (ImageButton) PlayerActivity.this.findViewById(R.id.actionbar_share_btn);
		ImageButton actionbar_like_btn = (ImageButton) PlayerActivity.this.findViewById(R.id.actionbar_like_btn);
		RelativeLayout player_progressbar_action_layout = (RelativeLayout) PlayerActivity.this
				.findViewById(R.id.player_progressbar_action_layout);
		if (player_progressbar_action_layout.getVisibility() != View.VISIBLE) {
			actionbar_share_btn.setVisibility(View.VISIBLE);
			actionbar_like_btn.setVisibility(View.VISIBLE);
			player_progressbar_action_layout.setVisibility(View.VISIBLE);
			player_timing_layout.setVisibility(View.VISIBLE);
		} else {
			actionbar_share_btn.setVisibility(View.INVISIBLE);
			actionbar_like_btn.setVisibility(View.INVISIBLE);
			player_progressbar_action_layout.setVisibility(View.INVISIBLE);
			player_timing_layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed, so the slide animation is used for this screen's
		// exit.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	@Override
	protected void onDestroy() {
		// Stops player callbacks before teardown. instance is cleared only if it still points
		// here, because a newer player screen may already have replaced it in onResume.
		SharedPlayer.getInstance().unregisterObserver(this);
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}

/*
 * Drives a single shared MediaPlayer from a track queue, keeping the position in it, the shuffle,
 * loop and repeat flags, and the registered observers in one process-wide instance. The
 * queue-loading play methods replace the queue, report stats for the track being left, set the
 * position one before the target and call playNextTrack. Its worker thread either streams the
 * track from its URL or, for an audio file found in localDirectory, decrypts that file chunk by
 * chunk into buffer files that a chain of fresh MediaPlayer instances takes over. Observers hear
 * of changes through Handlers, which deliver on the looper of the thread that created them, and a
 * one-second ticker drives onPlayerUpdate. Stats are reported whenever a track is left, stopped or
 * completes, and audio focus changes pause or resume playback.
 */
package com.vallenix.artist.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.activities.PlayerActivity;
import com.vallenix.artist.managers.DBManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.DownloadManager;
import com.vallenix.artist.managers.PlaylistsManager;
import com.vallenix.artist.managers.StatsManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Friend;
import com.vallenix.artist.model.PlayList;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.WebRadio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.CipherInputStream;

/**
 * Implements MusicFocusable so that the AudioFocusHelper it creates can call onGainedAudioFocus
 * and onLostAudioFocus on it.
 */
public class SharedPlayer implements AudioFocusHelper.MusicFocusable {

	/**
	 * Modes accepted by setPlayMode. Each one maps to a combination of the repeat, loop and
	 * shuffle flags, which are what the playback code reads.
	 */
	public static final int PLAY_LINEAR_MODE = 0;
	public static final int PLAY_LOOP_MODE = 1;
	public static final int PLAY_REPEAT_MODE = 2;
	public static final int PLAY_SHUFFLE_MODE = 3;
	public static final int PLAY_SHUFFLE_LOOP_MODE = 4;
	/**
	 * Message codes the handlers in playNextTrack and playPreviousTrack switch on:
	 * PLAYING_TRACK_CHANGE calls onPlayingTrackChange, PLAYING_STARTED calls onPlayerPlayPause,
	 * and PLAYING_VIDEO with a Track payload calls onPlayerPlayVideo.
	 */
	public static final int PLAYING_TRACK_CHANGE = 0;
	public static final int PLAYING_STARTED = 1;
	public static final int PLAYING_PAUSED = 2;
	public static final int PLAYING_VIDEO = 3;

	/**
	 * Last value passed to setPlayMode. It is only stored and returned; behaviour comes from the
	 * flags that setPlayMode sets.
	 */
	private int playMode = PLAY_LINEAR_MODE;
	/**
	 * Set once the completion listener has moved on to the next track, so that further completion
	 * callbacks do nothing. It is cleared after a streamed track starts and after the final local
	 * buffer hand-over.
	 */
	private boolean onCompletionListenerInvoqued = false;
	// Held by each track change's worker, so two quick taps never reset and prepare the player at
	// once.
	private final Object trackChange = new Object();
	/**
	 * The queue. With shuffle off, playedTrackIndex indexes it directly; with shuffle on,
	 * playedTrackIndex is a position in shuffleListIndexes, and the entry found there indexes this
	 * list.
	 */
	private ArrayList<Track> currentPlayedTracks = new ArrayList<Track>();

	/**
	 * Used for preferences, notifications, audio focus and stream data sources.
	 * getInstance(Context) sets it only while it is still null.
	 */
	private Context ctx;
	private int playingDuration;

	/**
	 * Set from outside this class. It is read in milliseconds as the played length when a finished
	 * track is reported to stats.
	 */
	private int oldPlayingDuration;
	private static SharedPlayer instance;
	private ArrayList<PlayerObserver> observersList = new ArrayList<PlayerObserver>();
	private boolean isShuffleOn = false;
	private boolean isLoopingOn = false;
	private boolean isRepeat = false;
	/**
	 * Starts at 0. The play methods set it to the target minus one, because playNextTrack
	 * increments it before loading.
	 */
	private int playedTrackIndex;
	/**
	 * Duration in milliseconds. It is 0 while switching, then either the length passed to
	 * playIncrement for a local file or the track's duration times 1000 once a stream is prepared.
	 */
	private long mediaDuration;
	private int bufferingPercent = 0;
	private PlayList playList;
	/**
	 * True for list-style sources (playlists, radios, plain track or video lists) and false for a
	 * single track, an album or an artist. It is only read through isCoverFlowMode.
	 */
	private boolean coverFlowMode = false;
	/**
	 * Set by stop and cleared on each track change. While it is set,
	 * reportPlayedTrackDurationForStats sends nothing.
	 */
	private boolean stopped = false;
	/**
	 * Set by a forward seek and cleared on each track change. It lets the next stats report skip
	 * the elapsed-time check.
	 */
	private boolean seekedForward = false;
	/**
	 * When set, the next onLostAudioFocus clears it and does not pause. It is set when a prepared
	 * player is reset for a track change, or stopped because local decryption was interrupted.
	 */
	private boolean releaseAudioPlayer = false;
	private boolean mediaPlayerPerpared = false;
	private boolean holderSetted = false;
	private int videoWidth, videoHeight;
	/**
	 * A permutation of 0 to size minus one, built by getShuffleIndexes. It is rebuilt whenever
	 * shuffle is turned on, or when a new list is loaded while shuffle is on.
	 */
	private List<Integer> shuffleListIndexes;
	private Album album;
	private Artist artist;
	private WebRadio webRadio;
	private Track oldTrack;

	/**
	 * Attached by setHolder. It records the size reported for the video so that getVideoWidth and
	 * getVideoHeight can return it.
	 */
	MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = width;
			videoHeight = height;
			Log.e("videoWidth", "" + width);
			Log.e("videoHeight", "" + height);
		}
	};
	private AudioFocusHelper audioFocus = null;
	/**
	 * Whether playback was running when focus was last lost. onGainedAudioFocus resumes only in
	 * that case.
	 */
	private boolean wasPlaying = false;

	/**
	 * Byte length of the encrypted local file. It is compared with the number of decrypted bytes
	 * to judge how complete the buffer is.
	 */
	private long mediaLength;

	/**
	 * Integer arithmetic gives 120. testMediaBuffer therefore starts the first local player once
	 * 120 * 1000 = 120000 decrypted bytes have been written.
	 */
	private static final int INTIAL_KB_BUFFER = 96 * 10 / 8;

	/**
	 * Runs when the current player reaches its end. It reports the finished track with its old
	 * playing duration, then either advances or, in repeat mode, replays.
	 */
	public MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.e("mp", "onCompletion");
			if (YalaApplication.isNotificationShown())
				YalaApplication.cancelNotification(ctx);

			// Guards against repeated completion callbacks for one track. The flag is set only on
			// the advance path, so repeat mode can complete again and again.
			if (!onCompletionListenerInvoqued) {
				reportPlayedTrackDurationForStats(null, true);
				if (!isRepeat) {
					playNextTrack();
					onCompletionListenerInvoqued = true;
				} else {
					// Repeat replays the same track from the start, and the listener is attached
					// again to whatever player mp now refers to.
					SharedPlayer.this.mp.seekTo(0);
					play();
					SharedPlayer.this.mp.setOnCompletionListener(onCompletionListener);
				}
			}
		}
	};

	/**
	 * True while the current track comes from a decrypted local file rather than a stream.
	 */
	private boolean isLocalPlaying = false;
	/**
	 * Cached answer for isDownloaded. It is reset to false whenever a streamed track starts.
	 */
	private boolean isTrackDownloaded = false;

	/**
	 * Bytes decrypted so far for the local file. The decrypt thread writes it; getBufferingPercent
	 * and testMediaBuffer read it.
	 */
	private long totalRead = 0;

	/**
	 * Set by interruptLocalPlaying to end the decrypt loop, and cleared when playIncrement starts.
	 */
	private boolean isInterrupted;
	/**
	 * Created together with the instance, so the runnables posted by testMediaBuffer and
	 * fireDataFullyLoaded run on the constructing thread's looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * False while the decrypt loop runs and true once it has left. interruptLocalPlaying polls it.
	 * It is separate from the stopped field that stop sets.
	 */
	private boolean isStopped = false;
	/**
	 * Suffix for the playingMedia buffer file names. It is reset to 0 for each local track.
	 */
	private int counter = 0;
	private int presentFilesCounter = 0;
	/**
	 * True until the first local player for the current file has been started. testMediaBuffer
	 * uses it to choose between the first start and a buffer swap.
	 */
	private boolean newTrackToPlay = true;
	private String localDirectory = "/sdcard/Yala/";

	/**
	 * The file the decrypt loop appends to. Snapshots of it are copied into playingMedia files, or
	 * it is played directly once nearly complete.
	 */
	private File downloadingMediaFile;
	/**
	 * Budget for the 100 ms waits in interruptLocalPlaying. startLocalPlaying resets it to 100, so
	 * after a fresh start one interruption waits at most 99 times, about 9.9 s.
	 */
	private int forceStop = 100;

	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			return false;
		}
	};
	/**
	 * The player currently in use. The local path replaces this reference with new instances as
	 * the buffer grows, so callers fetch it through getMediaPlayer each time instead of keeping
	 * it.
	 */
	private MediaPlayer mp;

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Local playback counts as downloaded. Otherwise a positive answer is cached in
	 * isTrackDownloaded, and that cache is reset when a new streamed track starts.
	 */
	public boolean isDownloaded() {
		if (isLocalPlaying)
			return isLocalPlaying;
		if (!isTrackDownloaded) {
			// The DownloadManager check runs inline. The database check runs on a background
			// thread and only affects a later call, so this call returns false.
			if (DownloadManager.getInstance().isTrackDownloading(getPlayedTrack())) {
				isTrackDownloaded = true;
			} else {
				// check the database in the background for the next call
				new Thread() {
					@Override
					public void run() {
						if (DBManager.getInstance().isTrackDownloading(getPlayedTrack())) {
							isTrackDownloaded = true;
						}
					}
				}.start();
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the mp
	 */
	public MediaPlayer getMediaPlayer() {
		return mp;
	}

	/**
	 * Passing null detaches the display and clears holderSetted. The flag is also cleared whenever
	 * the local path swaps in a new player, because that player has no display.
	 */
	public void setHolder(SurfaceHolder holder) {
		mp.setDisplay(holder);

		mp.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		holderSetted = holder != null;
		Log.e("SharedPlayer.setHolder", "" + holder);
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public boolean isHolderSetted() {
		return holderSetted;
	}

	/**
	 * Creates the instance lazily, without synchronization. The first call must come from a thread
	 * that has a Looper, because the constructor builds a Handler bound to that thread.
	 */
	public static SharedPlayer getInstance() {
		if (instance == null) {
			instance = new SharedPlayer();
		}

		return instance;
	}

	/**
	 * Sets the context only if none is held yet, so a later call with another context keeps the
	 * first one.
	 */
	public static SharedPlayer getInstance(Context ctx) {
		if (instance == null) {
			instance = new SharedPlayer();

		}
		if (instance.ctx == null) {
			instance.setContext(ctx);
		}
		return instance;
	}

	/**
	 * Sets up the first player with the completion and buffering listeners, then starts the update
	 * ticker.
	 */
	private SharedPlayer() {
		mp = new MediaPlayer();
		holderSetted = false;
		mp.setOnCompletionListener(onCompletionListener);
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferingPercent = percent;
			}
		});

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				notifyUpdate();
			}
		};
		// The ticker thread runs for the life of the process. Every second it posts a message, so
		// notifyUpdate runs on the constructing thread's looper rather than on this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
						Message message = handler.obtainMessage(0, null);
						handler.sendMessage(message);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();

	}

	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	public Context getContext() {
		return ctx;
	}

	public int getPlayMode() {
		return playMode;
	}

	/**
	 * PLAY_REPEAT_MODE leaves the shuffle state as it was. PLAY_LINEAR_MODE and PLAY_LOOP_MODE
	 * turn it off, and PLAY_SHUFFLE_MODE and PLAY_SHUFFLE_LOOP_MODE turn it on, each only when it
	 * is not so already.
	 */
	public void setPlayMode(int playMode) {
		this.playMode = playMode;
		// A value outside the five modes is stored in playMode but changes no flag.
		switch (playMode) {
		case PLAY_LINEAR_MODE:
			repeat(false);
			loop(false);
			if (isShuffleOn)
				shuffle(false);
			break;

		case PLAY_LOOP_MODE:
			repeat(false);
			loop(true);
			if (isShuffleOn)
				shuffle(false);
			break;

		case PLAY_REPEAT_MODE:
			repeat(true);
			loop(false);
			break;
		case PLAY_SHUFFLE_MODE:
			repeat(false);
			loop(false);
			if (!isShuffleOn)
				shuffle(true);
			break;

		case PLAY_SHUFFLE_LOOP_MODE:
			repeat(false);
			loop(true);
			if (!isShuffleOn)
				shuffle(true);
			break;
		}
	}

	public boolean isCoverFlowMode() {
		return coverFlowMode;
	}

	public PlayList getPlayList() {
		return playList;
	}

	public WebRadio getWebRadio() {
		return webRadio;
	}

	public Album getAlbum() {
		return album;
	}

	public Artist getArtist() {
		return artist;
	}

	public ArrayList<Track> getTracks() {
		return currentPlayedTracks;
	}

	public int getPlayingDuration() {
		return playingDuration;
	}

	/**
	 * For local playback the value is computed on each call. For a stream it is the last value
	 * from the buffering listener.
	 */
	public int getBufferingPercent() {
		if (isLocalPlaying) {
			// Once decryption is within 1000 bytes of the file length, the byte ratio is used:
			// 4,999,500 of 5,000,000 gives 99. Before that, playback progress is used: 50,000 ms
			// of 200,000 ms gives 25.
			if (totalRead > (mediaLength - 1000) && mediaLength > 0) {
				bufferingPercent = (int) ((totalRead * 100) / (mediaLength));
			} else {
				if (mediaDuration > 0) {
					bufferingPercent = (int) ((mp.getCurrentPosition() * 100) / mediaDuration);
				} else {
					bufferingPercent = 0;
				}
			}
		}

		return bufferingPercent;
	}

	public void setOldPlayingDuration(int oldPlayingDuration) {
		this.oldPlayingDuration = oldPlayingDuration;
	}

	public int getOldPlayingDuration() {
		return oldPlayingDuration;
	}

	public void setPlayingDuration(int playingDuration) {
		this.playingDuration = playingDuration;
	}

	/**
	 * Maps the position to a queue index when shuffle is on. For example, with shuffle order
	 * [2,0,1] and playedTrackIndex 1, the queue index is 0.
	 */
	public int getPlayedTrackIndex() {
		return isShuffleOn ? shuffleListIndexes.get(playedTrackIndex)
				: playedTrackIndex;
	}

	/**
	 * The raw position: a shuffle position when shuffle is on, otherwise a queue index.
	 */
	public int getOriginalPlayedTrackIndex() {
		return playedTrackIndex;
	}

	/**
	 * The bounds check is made on the raw position. Any exception from the shuffle lookup is
	 * swallowed, and the method then returns null.
	 */
	public Track getPlayedTrack() {
		try {
			return currentPlayedTracks != null
					&& currentPlayedTracks.size() > playedTrackIndex
					&& playedTrackIndex >= 0 ? currentPlayedTracks
					.get(getPlayedTrackIndex()) : null;
		} catch (Exception ex) {

		}
		return null;
	}

	public void playTrack(Track playedTrack, String streamTrackFrom) {

		try {
			// Returns early when the same track id is already current. With no current track the
			// lookup throws, the exception is ignored and the new track loads.
			if (getPlayedTrack().getTrackId().equals(playedTrack.getTrackId()))
				return;
		} catch (Exception e) {

		}

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		artist = null;
		album = null;
		playList = null;
		webRadio = null;
		coverFlowMode = false;
		this.currentPlayedTracks.add(playedTrack);
		// Set to -1 because playNextTrack increments before loading, so index 0 plays.
		playedTrackIndex = -1;
		playNextTrack();

		// The stats mode and source are set after playNextTrack returns, while its worker thread
		// may still be preparing the track.
		StatsManager.getInstance().setPlayingMode(StatsManager.STREAM_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);

		// Observers are told about the new list at once, on the calling thread, unlike the
		// track-change notices, which arrive through a Handler.
		notifyForTracksListChange();
	}

	/**
	 * Follows the playTrack flow for a list. It returns early only when the playlist id, the
	 * current track and the list size all match.
	 */
	public void playPlaylist(PlayList playedPlayList,

	ArrayList<Track> tracks, int trackIndex, String streamTrackFrom) {

		try {
			if (playList.getPlayListId()
					.equals(playedPlayList.getPlayListId())
					&& getPlayedTrack().getTrackId().equals(
							tracks.get(trackIndex).getTrackId())
					&& getTracks().size() == tracks.size())
				return;
		} catch (Exception e) {

		}

		// A null or empty list leaves the current queue and playback as they are.
		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		playList = playedPlayList;
		artist = null;
		album = null;
		webRadio = null;
		coverFlowMode = true;
		this.currentPlayedTracks.addAll(tracks);

		// With shuffle on, a fresh order is drawn and trackIndex becomes the requested track's
		// position in that order, so the requested track still plays first.
		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		// Example: trackIndex 3 gives 2 here, and playNextTrack moves it to 3.
		playedTrackIndex = trackIndex - 1;

		playNextTrack();

		StatsManager.getInstance().setPlayingMode(StatsManager.STREAM_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);
		notifyForTracksListChange();
	}

	/**
	 * Loads the tracks as a radio queue with the SMARTRADIO_MODE stats mode. It returns early when
	 * no album, playlist or web radio is set and the requested track is already current.
	 */
	public void playSmartRadio(ArrayList<Track> tracks, int trackIndex,
			String streamTrackFrom, Artist artist) {

		try {
			if (album == null && playList == null && webRadio == null
					&& getPlayedTrack().getTrackId().equals(
							tracks.get(trackIndex).getTrackId()))
				return;
		} catch (Exception e) {

		}

		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		playList = null;
		this.artist = null;
		album = null;
		webRadio = null;
		coverFlowMode = true;
		this.currentPlayedTracks.addAll(tracks);

		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();

		StatsManager.getInstance().setPlayingMode(StatsManager.SMARTRADIO_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);
		notifyForTracksListChange();
	}

	/**
	 * Follows the same flow, early-return test and stats mode as playSmartRadio.
	 */
	public void playSocialRadio(ArrayList<Track> tracks, int trackIndex,
			String streamTrackFrom, Friend friendId) {

		try {
			if (album == null && playList == null && webRadio == null
					&& getPlayedTrack().getTrackId().equals(
							tracks.get(trackIndex).getTrackId()))
				return;
		} catch (Exception e) {

		}

		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		playList = null;
		artist = null;
		album = null;
		webRadio = null;
		coverFlowMode = true;
		this.currentPlayedTracks.addAll(tracks);

		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();

		StatsManager.getInstance().setPlayingMode(StatsManager.SMARTRADIO_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);
		notifyForTracksListChange();
	}

	/**
	 * Like playPlaylist, but it switches to PLAY_SHUFFLE_MODE before positioning, and its early
	 * return does not compare list sizes.
	 */
	public void playPlaylistWithSuffleOption(PlayList playedPlayList,
			ArrayList<Track> tracks, int trackIndex, String streamTrackFrom) {

		try {
			if (playList.getPlayListId().equals(
					playedPlayList.getPlayListId())
					&& getPlayedTrack().getTrackId().equals(
							tracks.get(trackIndex).getTrackId()))
				return;
		} catch (Exception e) {

		}
		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		playList = playedPlayList;
		artist = null;
		album = null;
		webRadio = null;
		coverFlowMode = true;
		this.currentPlayedTracks.addAll(tracks);

		// Shuffle is turned on first, then the new list gets its own order and the requested
		// track's place in it is the one played next.
		setPlayMode(SharedPlayer.PLAY_SHUFFLE_MODE);
		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();
		StatsManager.getInstance().setPlayingMode(StatsManager.STREAM_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);
		notifyForTracksListChange();
	}

	/**
	 * Returns early when the album id and the current track both match. Otherwise it loads the
	 * album's tracks with coverFlowMode off.
	 */
	public void playAlbum(Album playedAlbum, ArrayList<Track> tracks,
			int trackIndex, String streamTrackFrom) {

		try {
			if (album.getAlbumId().equals(playedAlbum.getAlbumId())
					&& getPlayedTrack().getTrackId().equals(
							tracks.get(trackIndex).getTrackId()))
				return;
		} catch (Exception e) {

		}

		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		album = playedAlbum;
		artist = null;
		playList = null;
		webRadio = null;
		coverFlowMode = false;
		this.currentPlayedTracks.addAll(tracks);

		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();
		StatsManager.getInstance().setPlayingMode(StatsManager.STREAM_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);
		notifyForTracksListChange();
	}

	/**
	 * Returns early when the artist id and the current track both match. Otherwise it loads the
	 * artist's tracks with coverFlowMode off.
	 */
	public void playArtist(Artist playedArtist, ArrayList<Track> tracks,
			int trackIndex, String streamTrackFrom) {

		try {
			if (artist.getArtistId().equals(playedArtist.getArtistId())
					&& getPlayedTrack().getTrackId().equals(
							tracks.get(trackIndex).getTrackId()))
				return;
		} catch (Exception e) {

		}

		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		artist = playedArtist;
		album = null;
		playList = null;
		webRadio = null;
		coverFlowMode = false;
		this.currentPlayedTracks.addAll(tracks);

		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();
		StatsManager.getInstance().setPlayingMode(StatsManager.STREAM_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);
		notifyForTracksListChange();
	}

	/**
	 * The early return needs the same current track and a list equal to the current queue;
	 * ArrayList.equals compares the elements in order.
	 */
	public void playTracks(ArrayList<Track> tracks, int trackIndex,
			String streamTrackFrom) {

		try {
			if (getPlayedTrack().getTrackId().equals(
					tracks.get(trackIndex).getTrackId()) && tracks.equals(getTracks()))
				return;
		} catch (Exception e) {

		}

		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		artist = null;
		album = null;
		playList = null;
		webRadio = null;
		coverFlowMode = true;
		this.currentPlayedTracks.addAll(tracks);

		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();

		StatsManager.getInstance().setPlayingMode(StatsManager.STREAM_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);

		notifyForTracksListChange();
	}


	/**
	 * Video items go into the same queue as tracks. Their isVideoNotAudio flag sends them down the
	 * streaming branch of playNextTrack.
	 */
	public void playVideos(ArrayList<Video> videos, int trackIndex,
			String streamTrackFrom) {

		try {
			if (getPlayedTrack().getTrackId().equals(
					videos.get(trackIndex).getTrackId()) && videos.equals(getTracks()))
				return;
		} catch (Exception e) {

		}

		if (videos == null || videos.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		artist = null;
		album = null;
		playList = null;
		webRadio = null;
		coverFlowMode = true;
		this.currentPlayedTracks.addAll(videos);

		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();

		StatsManager.getInstance().setPlayingMode(StatsManager.STREAM_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);

		notifyForTracksListChange();
	}
	/**
	 * Always switches to PLAY_SHUFFLE_MODE, so the shuffle order is drawn again for the radio's
	 * tracks. The stats mode is WEBRADIO_MODE.
	 */
	public void playWebRadio(WebRadio webRadio,
			ArrayList<Track> tracks, int trackIndex, String streamTrackFrom) {

		try {
			if (this.webRadio.getWebRadioId().equals(webRadio.getWebRadioId())
					&& getPlayedTrack().getTrackId().equals(
							tracks.get(trackIndex).getTrackId()))
				return;
		} catch (Exception e) {

		}

		if (tracks == null || tracks.size() <= 0)
			return;

		reportPlayedTrackDurationForStats(null, false);
		currentPlayedTracks.clear();

		artist = null;
		album = null;
		playList = null;
		this.webRadio = webRadio;
		coverFlowMode = true;
		this.currentPlayedTracks.addAll(tracks);

		setPlayMode(SharedPlayer.PLAY_SHUFFLE_MODE);
		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			trackIndex = getTrackIndexInShffleList(trackIndex);
		}
		playedTrackIndex = trackIndex - 1;

		playNextTrack();
		StatsManager.getInstance().setPlayingMode(StatsManager.WEBRADIO_MODE);
		StatsManager.getInstance().setStreamTrackFrom(streamTrackFrom);
		notifyForTracksListChange();
	}

	/**
	 * Jumps within the current queue without replacing it. The position is a queue index,
	 * converted to its shuffle position when shuffle is on. It does nothing when that track is
	 * already current.
	 */
	public void playTrackAtPosition(int position, Track playedTrack) {
		try {
			if (getPlayedTrack().getTrackId()
					.equals(playedTrack.getTrackId())) {
				return;
			}
		} catch (Exception ex) {

		}
		int positionTemp = position;
		if (isShuffleOn)
			positionTemp = getTrackIndexInShffleList(position);

		reportPlayedTrackDurationForStats(null, false);
		playedTrackIndex = positionTemp - 1;

		playNextTrack();
	}

	/**
	 * Reads the duration from the player only while a prepared stream is playing. In every other
	 * case it returns the cached mediaDuration in milliseconds.
	 */
	public int getPlayedTrackDuration() {
		if (mp.isPlaying()) {
			if (mediaPlayerPerpared && !isLocalPlaying) {
				mediaDuration = (mp.getDuration());
				return (int) mediaDuration;
			} else {
				return (int) mediaDuration;
			}
		}
		return (int) mediaDuration;
	}

	/**
	 * Returns 0 until a track has been marked prepared, for example right after a reset for a
	 * track change.
	 */
	public int getPlayedTrackCurrentPosition() {
		if (mediaPlayerPerpared && mp != null)
			return mp.getCurrentPosition();
		else
			return 0;
	}

	/**
	 * Turning shuffle on draws a new order but keeps the current track at its own position, so
	 * playback continues on the same track.
	 */
	public void shuffle(boolean shufleMode) {

		isShuffleOn = shufleMode;
		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			boolean isRemoved = false;
			for (int i = 0; i < shuffleListIndexes.size(); i++) {
				// Takes the current index out and puts it back at its own position. Example:
				// playedTrackIndex 1 and order [1,3,0,2] give [3,0,2], then [3,1,0,2].
				if (shuffleListIndexes.get(i) == playedTrackIndex) {
					shuffleListIndexes.remove(i);
					isRemoved = true;
				}
			}
			if (isRemoved)
				shuffleListIndexes.add(playedTrackIndex, playedTrackIndex);
		} else {
			// Turning shuffle off maps the shuffle position back to a queue index, so the same
			// track stays current.
			if (shuffleListIndexes != null
					&& shuffleListIndexes.size() > playedTrackIndex) {
				playedTrackIndex = shuffleListIndexes.get(playedTrackIndex);
			}
		}
	}

	/**
	 * Toggles shuffle with the same reordering and mapping rules as shuffle(boolean).
	 */
	public void shuffle() {

		isShuffleOn = !isShuffleOn;
		if (isShuffleOn) {
			shuffleListIndexes = getShuffleIndexes(getTracks().size());
			boolean isRemoved = false;
			for (int i = 0; i < shuffleListIndexes.size(); i++) {
				if (shuffleListIndexes.get(i) == playedTrackIndex) {
					shuffleListIndexes.remove(i);
					isRemoved = true;
				}
			}
			if (isRemoved)
				shuffleListIndexes.add(playedTrackIndex, playedTrackIndex);
		} else {
			if (shuffleListIndexes != null
					&& shuffleListIndexes.size() > playedTrackIndex) {
				playedTrackIndex = shuffleListIndexes.get(playedTrackIndex);
			}
		}
	}

	/**
	 * Draws indexes without replacement: k is picked among the i entries still left, and i shrinks
	 * each round. For size 3: [0,1,2] with k=2 takes 2, [0,1] with k=0 takes 0, and [1] takes 1,
	 * giving [2,0,1]. Size 0 gives an empty list.
	 */
	private static List<Integer> getShuffleIndexes(int listSize) {
		List<Integer> shuffleList = new ArrayList<Integer>();
		List<Integer> indexesList;

		indexesList = new ArrayList<Integer>();
		for (int i = 0; i < listSize; i++) {
			indexesList.add(i);
		}
		int i = indexesList.size();
		while (!indexesList.isEmpty()) {
			int k = (int) (Math.random() * i--);
			shuffleList.add(indexesList.get(k));
			indexesList.remove(k);
		}
		return shuffleList;
	}

	/**
	 * Linear search for the position that holds trackIndex. Returns -1 when there is no shuffle
	 * list or the index is not in it.
	 */
	private int getTrackIndexInShffleList(int trackIndex) {
		if (shuffleListIndexes != null)
			for (int i = 0; i < shuffleListIndexes.size(); i++) {
				if (shuffleListIndexes.get(i) == trackIndex)
					return i;
			}
		return -1;
	}

	public boolean isShuffleOn() {

		return isShuffleOn;
	}

	/**
	 * Looping makes playNextTrack wrap from the last entry to the first, and playPreviousTrack
	 * wrap from the first to the last.
	 */
	public void loop(boolean loopingMode) {

		isLoopingOn = loopingMode;
	}

	/**
	 * Repeat is read only by the completion listener, which then replays the track instead of
	 * advancing.
	 */
	public void repeat() {
		isRepeat = !isRepeat;

	}

	public void repeat(boolean isRepeat) {

		this.isRepeat = isRepeat;

	}

	public void loop() {
		isLoopingOn = !isLoopingOn;
	}

	public boolean isLoopingOn() {
		return isLoopingOn;
	}

	/**
	 * A focus helper is created lazily and focus is requested on every start. playNewOne always
	 * creates a fresh helper.
	 * Each start shows the playback notification, which pause, stop and a track change remove.
	 */
	public void play() {

		mp.start();
		if (audioFocus == null) {
			audioFocus = new AudioFocusHelper(ctx, this);
		}
		audioFocus.requestFocus();
		// Needs a current track, because the notification reads its name and artist.
		YalaApplication.triggerNotification(ctx, getPlayedTrack().getTrackName(), getPlayedTrack().getArtistName());

	}

	/**
	 * Called once a streamed track is prepared. It creates a new AudioFocusHelper for each track
	 * before requesting focus and showing the notification.
	 */
	public void playNewOne() {

		mp.start();

		audioFocus = new AudioFocusHelper(ctx, this);
		audioFocus.requestFocus();
		YalaApplication.triggerNotification(ctx, getPlayedTrack().getTrackName(), getPlayedTrack().getArtistName());
	}

	public boolean isPlaying() {
		return mp.isPlaying();
	}

	/**
	 * Reports stats before stopping, while the position can still be read. The stopped flag then
	 * blocks further reports until the next track change.
	 */
	public void stop() {
		reportPlayedTrackDurationForStats(null, false);
		try {
			mp.seekTo(0);
		} catch (Exception ex) {

		}
		mp.stop();
		stopped = true;

		// return to normal state on stop
		if (YalaApplication.isNotificationShown())
			YalaApplication.cancelNotification(ctx);
	}

	/**
	 * Same as stop but without the seek, and the stats report is given dataLoadCallback. Errors
	 * from stop are ignored, and in that case stopped is not set.
	 */
	public void stop(final DataManager.DataLoadCallback dataLoadCallback) {
		Log.e("stop", "" + dataLoadCallback);
		reportPlayedTrackDurationForStats(dataLoadCallback, false);
		try {
			mp.stop();
			stopped = true;
		} catch (Exception ex) {

		}

		// return to normal state on stop
		if (YalaApplication.isNotificationShown())
			YalaApplication.cancelNotification(ctx);
	}

	public void pause() {
		mp.pause();

		// return to normal state on pause
		if (YalaApplication.isNotificationShown())
			YalaApplication.cancelNotification(ctx);
	}

	/**
	 * Resuming is the same as play, so it also requests focus and shows the notification again.
	 */
	public void resume() {
		play();
	}

	/**
	 * Reports the departing track first, because playNextTrack changes the index on its worker
	 * thread.
	 */
	public void playNext() {
		reportPlayedTrackDurationForStats(null, false);
		playNextTrack();
	}

	public void playPrevious() {
		reportPlayedTrackDurationForStats(null, false);
		playPreviousTrack();
	}

	/**
	 * Advances the position on a worker thread that holds trackChange. The track is then played
	 * from the local encrypted file when the local conditions hold, and otherwise streamed.
	 */
	private void playNextTrack() {

		YalaApplication.cancelNotification(ctx);

		// This Handler binds to the caller's looper, so the caller must be a thread with a Looper,
		// and observer callbacks run on that thread.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == PLAYING_TRACK_CHANGE)
					notifyForPlayingTrackChange();
				if (msg.what == PLAYING_STARTED)
					notifyForPlayPause();
				if (msg.what == PLAYING_VIDEO && msg.obj instanceof Track)
					notifyForPlayVideo((Track) msg.obj);
			}

		};
		new Thread() {
			public void run() {
				// One track change at a time: a second tap waits until the first has prepared.
				synchronized (trackChange) {
				try {

					// Moves forward one. At the last entry it wraps to 0 when looping; otherwise
					// it returns with nothing changed. Example: 5 tracks, index 4, loop off,
					// nothing happens.
					if (playedTrackIndex < currentPlayedTracks.size() - 1) {
						playedTrackIndex++;
					} else if (playedTrackIndex >= currentPlayedTracks.size() - 1) {
						if (isLoopingOn) {
							playedTrackIndex = 0;
						} else {
							return;
						}
					}

					if (playedTrackIndex < currentPlayedTracks.size()
							&& playedTrackIndex >= 0) {
						// With shuffle on, the position is mapped through shuffleListIndexes to
						// get the track.
						Track newTrack = currentPlayedTracks
								.get(!isShuffleOn ? playedTrackIndex
										: shuffleListIndexes.get(playedTrackIndex));
						String localUrlSting = localDirectory
								+ newTrack.getTrackId() + ".yala";
						Log.e("playLocal",
								!newTrack.isVideoNotAudio()
										+ " && "
										+ DownloadManager.getInstance()
												.isSdPresent()
										+ "&&"
										+ new File(localUrlSting).exists()
										+ "&&"
										+ PlaylistsManager.getInstance()
												.isTrackDownloaded(newTrack));
						// audio tracks stored on the sd card are played
						// locally, everything else is streamed
						if (!newTrack.isVideoNotAudio()
								&& DownloadManager.getInstance().isSdPresent()
								&& new File(localUrlSting).exists()) {
							// release the resources of the previous track
							if (isLocalPlaying) {
								// Blocks for up to about 9.9 s until the decrypt loop for the
								// previous file has left, so two loops never write the same buffer
								// file.
								interruptLocalPlaying();
							} else {
								// A player that held a track is about to be reset. The flag makes
								// the next focus loss be consumed without pausing.
								if (mediaPlayerPerpared
										&& mp.getDuration() > 0) {
									releaseAudioPlayer = true;
								}
								mediaPlayerPerpared = false;
								mp.reset();
							}
							isLocalPlaying = true;
							bufferingPercent = 0;

							mediaDuration = 0;
							stopped = false;
							seekedForward = false;
							Message msg = mHandler.obtainMessage(PLAYING_TRACK_CHANGE, null);
							mHandler.sendMessage(msg);
							// No completion listener is attached during local buffering.
							// transferBufferToMediaPlayer attaches it again on a player that takes
							// over while playing.
							mp.setOnCompletionListener(null);
							// Returns at once. Decryption runs on its own thread, and the first
							// player is started on the looper when enough bytes exist.
							startLocalPlaying(localUrlSting,
									newTrack.getDuration() * 1000L);
							// Set as soon as decryption has been started, before any local player
							// exists.
							mediaPlayerPerpared = true;

							msg = mHandler.obtainMessage(PLAYING_STARTED, null);
							mHandler.sendMessage(msg);
						} else {
							try {

								// release the resources of the previous track
								if (isLocalPlaying) {
									interruptLocalPlaying();
								} else {
									if (mediaPlayerPerpared
											&& mp.getDuration() > 0) {
										releaseAudioPlayer = true;
									}
									mediaPlayerPerpared = false;
									mp.reset();
								}
								bufferingPercent = 0;

								mediaDuration = 0;
								stopped = false;
								seekedForward = false;
								isLocalPlaying = false;
								isTrackDownloaded = false;
								Message msg = mHandler.obtainMessage(PLAYING_TRACK_CHANGE, null);
								mHandler.sendMessage(msg);

								Uri dataUri = null;
								if (newTrack.isVideoNotAudio()) {
									try {
										// Video output goes to the player activity's surface when
										// that activity exists. Failures are ignored, and the
										// stream is still prepared without a display.
										if (PlayerActivity.getInstance() != null) {
											setHolder(PlayerActivity
													.getInstance()
													.getYouTubePlayer()
													.getHolder());
										}
									} catch (Exception ex) {

									}

									// The stream URL is built from the stored credentials and the
									// "mobile" preference, which defaults to 1.
									SharedPreferences prefs = ctx
											.getSharedPreferences(
													"MyPreferences",
													Context.MODE_PRIVATE);
									Log.e("track.isVideo", ""
											+ newTrack.isVideoNotAudio());
									String url = newTrack
											.getStreamUrl(
													prefs.getString(
															"MyCredentials",
															""),
													prefs.getInt(
															"mobile",
															1));
									dataUri = Uri.parse(url);

								} else {
									SharedPreferences prefs = ctx
											.getSharedPreferences(
													"MyPreferences",
													Context.MODE_PRIVATE);
									Log.e("track.isVideo", ""
											+ newTrack.isVideoNotAudio());
									String url = newTrack
											.getStreamUrl(
													prefs.getString(
															"MyCredentials",
															""),
													prefs.getInt(
															"mobile",
															1));
									dataUri = Uri.parse(url);

								}
								mp.setDataSource(ctx, dataUri);

								mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mp,
											int what, int extra) {
										Log.e(getClass().getName(),
												"Error in MediaPlayer: ("
														+ what
														+ ") with extra ("
														+ extra + ")");
										return false;
									}
								});
								Log.e("setDataSource", "done");
								long before = System.currentTimeMillis();
								mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer mp) {
										Log.e("onPrepared", "done");
										mediaPlayerPerpared = true;
									}
								});
								// A blocking prepare on this worker thread. The trackChange lock
								// keeps a second track change waiting until it returns or throws.
								mp.prepare();
								Log.e("prepare", "done:"
										+ ((System.currentTimeMillis() - before) / 1000));

								playNewOne();
								// Re-arms the completion listener for this track.
								onCompletionListenerInvoqued = false;

								// Track duration is in seconds: 215 becomes 215000 ms.
								mediaDuration = newTrack.getDuration() * 1000;
								mp.setOnCompletionListener(onCompletionListener);

								// Attaches a buffering listener again on this reset player so that
								// bufferingPercent follows the new stream.
								mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

									@Override
									public void onBufferingUpdate(MediaPlayer mp,
											int percent) {
										bufferingPercent = percent;
									}
								});
								msg = mHandler.obtainMessage(PLAYING_STARTED, null);
								mHandler.sendMessage(msg);
							} catch (Exception ex) {
								Log.e("starting",
										"Error! " + Log.getStackTraceString(ex));
							}
						}

					}
				} catch (Exception e) {

				}
				}
			}
		}.start();

		// Sends a second track-change notice one second after the call, independently of the
		// worker thread.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000L);
					Message msg = mHandler.obtainMessage(PLAYING_TRACK_CHANGE, null);
					mHandler.sendMessage(msg);
				} catch (Exception ex) {

				}
			}
		}.start();
	}

	/**
	 * Mirror of playNextTrack that steps back one, under the same lock. It sends no delayed
	 * notice.
	 */
	private void playPreviousTrack() {

		YalaApplication.cancelNotification(ctx);

		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == PLAYING_TRACK_CHANGE)
					notifyForPlayingTrackChange();
				if (msg.what == PLAYING_STARTED)
					notifyForPlayPause();
				if (msg.what == PLAYING_VIDEO && msg.obj instanceof Track)
					notifyForPlayVideo((Track) msg.obj);

			}

		};
		new Thread() {
			public void run() {
				// One track change at a time: a second tap waits until the first has prepared.
				synchronized (trackChange) {
				try {
					// A position of -1 (nothing loaded yet) leaves everything as it is. At 0 the
					// position wraps to the last entry only when looping.
					if (playedTrackIndex >= 0) {
						if (playedTrackIndex > 0) {
							playedTrackIndex--;
						} else {
							if (isLoopingOn) {
								playedTrackIndex = currentPlayedTracks.size() - 1;
							} else {
								return;
							}
						}
						if (playedTrackIndex < currentPlayedTracks.size()
								&& playedTrackIndex >= 0) {

							Track newTrack = currentPlayedTracks
									.get(!isShuffleOn ? playedTrackIndex
											: shuffleListIndexes
													.get(playedTrackIndex));

							String localUrlSting = localDirectory
									+ newTrack.getTrackId() + ".yala";

							// audio tracks stored on the sd card are played
							// locally, everything else is streamed
							if (!newTrack.isVideoNotAudio()
									&& DownloadManager.getInstance()
											.isSdPresent()
									&& new File(localUrlSting).exists()) {
								try {

									// release the resources of the previous
									// track
									if (isLocalPlaying) {
										interruptLocalPlaying();
									} else {
										if (mediaPlayerPerpared
												&& mp.getDuration() > 0) {
											releaseAudioPlayer = true;
										}
										mediaPlayerPerpared = false;
										mp.reset();
									}
									isLocalPlaying = true;
									bufferingPercent = 0;

									mediaDuration = 0;
									stopped = false;
									seekedForward = false;

									Message msg = mHandler.obtainMessage(PLAYING_TRACK_CHANGE,
											null);
									mHandler.sendMessage(msg);

									// Local start failures in this branch are logged and the
									// worker ends normally.
									startLocalPlaying(localUrlSting,
											newTrack.getDuration() * 1000L);

									mediaPlayerPerpared = true;
									msg = mHandler.obtainMessage(PLAYING_STARTED, null);
									mHandler.sendMessage(msg);
								} catch (Exception ex) {
									Log.v("start exception", ex.getMessage());
								}

							} else {

								// release the resources of the previous track
								if (isLocalPlaying) {
									interruptLocalPlaying();
								} else {
									if (mediaPlayerPerpared
											&& mp.getDuration() > 0) {
										releaseAudioPlayer = true;
									}
									mediaPlayerPerpared = false;
									mp.reset();
								}
								bufferingPercent = 0;
								isLocalPlaying = false;
								isTrackDownloaded = false;
								mediaDuration = 0;
								stopped = false;
								seekedForward = false;
								Message msg = mHandler.obtainMessage(PLAYING_TRACK_CHANGE, null);
								mHandler.sendMessage(msg);
								Uri dataUri = null;
								if (newTrack.isVideoNotAudio()) {

									SharedPreferences prefs = ctx
											.getSharedPreferences(
													"MyPreferences",
													Context.MODE_PRIVATE);
									Log.e("track.isVideo", ""
											+ newTrack.isVideoNotAudio());
									dataUri = Uri
											.parse(newTrack
													.getStreamUrl(
															prefs.getString(
																	"MyCredentials",
																	""),
															prefs.getInt(
																	"mobile",
																	1)));

								} else {
									SharedPreferences prefs = ctx
											.getSharedPreferences(
													"MyPreferences",
													Context.MODE_PRIVATE);
									Log.e("track.isYoutube()", ""
											+ newTrack.isVideoNotAudio());

									dataUri = Uri
											.parse(newTrack
													.getStreamUrl(
															prefs.getString(
																	"MyCredentials",
																	""),
															prefs.getInt(
																	"mobile",
																	1)));

								}
								mp.setDataSource(ctx, dataUri);

								mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mp,
											int what, int extra) {
										Log.e(getClass().getName(),
												"Error in MediaPlayer: ("
														+ what
														+ ") with extra ("
														+ extra + ")");
										return false;
									}
								});

								mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer mp) {
										Log.e("onPrepared", "done");
										mediaPlayerPerpared = true;
									}
								});
								mp.prepare();

								playNewOne();
								onCompletionListenerInvoqued = false;
								mediaDuration = newTrack.getDuration() * 1000;
								mp.setOnCompletionListener(onCompletionListener);

								mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

									@Override
									public void onBufferingUpdate(MediaPlayer mp,
											int percent) {
										bufferingPercent = percent;
									}
								});
								msg = mHandler.obtainMessage(PLAYING_STARTED, null);
								mHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception ex) {

				}
				}
			}
		}.start();
	}

	/**
	 * Duplicates are detected by identity, so registering the same observer twice keeps one entry.
	 */
	public void registerObserver(PlayerObserver observer) {
		boolean exsist = false;
		if (observersList != null) {
			for (PlayerObserver obs : observersList) {
				if (obs == observer) {
					exsist = true;
				}
			}
		}
		if (!exsist) {
			observersList.add(observer);
		}

		Log.e("SharedPlayer.observersList.size()", observersList.size() + "");
	}

	public void removeObservers() {
		observersList.clear();
	}

	public void unregisterObserver(PlayerObserver observer) {
		// Removal uses equals, so an observer that overrides it may remove a different registered
		// instance.
		observersList.remove(observer);
	}

	/**
	 * Callbacks for screens that show player state. List and track-change notices come from the
	 * play methods, and onPlayerUpdate arrives every second from the ticker.
	 */
	public static interface PlayerObserver {

		public void onPlayerPlayPause();

		public void onPlayerPlayStart();

		public void onPlayerPlayStop();

		public void onPlayerUpdate();

		public void onPlayerPlayVideo(Track track);

		public void onTracksListChange();

		public void onPlayingTrackChange();

	}

	/**
	 * The loop reads the size on every pass, so an observer added during dispatch is also called
	 * in this round.
	 */
	private void notifyUpdate() {

		for (int i = 0; i < observersList.size(); i++) {
			observersList.get(i).onPlayerUpdate();
		}
	}

	private void notifyForTracksListChange() {
		for (int i = 0; i < observersList.size(); i++) {
			observersList.get(i).onTracksListChange();
		}
	}

	private void notifyForPlayingTrackChange() {
		Log.e("notifyForPlayingTrackChange", observersList.size() + "");
		for (int i = 0; i < observersList.size(); i++) {
			observersList.get(i).onPlayingTrackChange();
		}
	}

	private void notifyForPlayStart() {
		for (int i = 0; i < observersList.size(); i++) {
			observersList.get(i).onPlayerPlayStart();
		}
	}

	private void notifyForPlayVideo(Track track) {
		for (int i = 0; i < observersList.size(); i++) {
			observersList.get(i).onPlayerPlayVideo(track);
		}
	}

	private void notifyForPlayPause() {
		for (int i = 0; i < observersList.size(); i++) {
			observersList.get(i).onPlayerPlayPause();
		}
	}

	public Track getOldTrack() {
		return oldTrack;
	}

	public void setOldTrack(Track oldTrack) {
		this.oldTrack = oldTrack;
	}

	/**
	 * Time of the previous call to reportPlayedTrackDurationForStats. It is updated on every call,
	 * whether or not that call reported anything.
	 */
	long currentReportTime = 0;

	/**
	 * Sends the seconds played of the current track online, or saves them locally when offline.
	 * Calls that are throttled, stopped or invalid send nothing.
	 */
	public void reportPlayedTrackDurationForStats(
			final DataManager.DataLoadCallback dataLoadCallback,
			boolean TrackFinished) {
		Log.e("reportPlayedTrackDurationForStats", "trackFinished="
				+ TrackFinished);
		long lastReportTime = currentReportTime;
		currentReportTime = System.currentTimeMillis();
		// A call within 1000 ms of the previous call reports nothing, but it still moves
		// currentReportTime forward.
		if (((currentReportTime - lastReportTime) >= 1000) && !stopped)
			try {
				SharedPreferences prefs = ctx.getSharedPreferences(
						"MyPreferences", Context.MODE_PRIVATE);
				String credentials = prefs.getString("MyCredentials",
						"");
				Track track = getPlayedTrack();
				if (track != null) {
					int duration;
					if (!TrackFinished) {
						duration = getPlayedTrackCurrentPosition();
					} else {
						duration = getOldPlayingDuration();
					}
					// Milliseconds to whole seconds: 95,400 becomes 95.
					duration = duration / 1000;
					// Without a forward seek, the wall time since the last report must cover the
					// seconds claimed. For example, 120 s elapsed and 95 s played allows the
					// report.
					if (seekedForward
							|| (currentReportTime - lastReportTime) >= duration * 1000) {
						Log.e("durationInSeconds,duration", "" + duration + ","
								+ track.getDuration());
						if (duration > 0 && track != null) {
							// Video plays count up to one hour. Audio plays count up to the
							// track's duration plus 10 s: 95 s of a 90 s track passes, because 95
							// <= 100.
							boolean statsValid = track.isVideoNotAudio() ? (duration <= 60 * 60)
									: (duration <= track.getDuration() + 10);

							if (statsValid) {
								if (ConnexionManager.isOnLineMode(ctx)) {
									Log.e("send Online stats", "" + (true));
									StatsManager.getInstance().sendTrackDuration(
											track,
											duration,
											credentials,
											dataLoadCallback);

									if (DataManager.getInstance()
											.isTriggerFacebookActivated()) {
										Log.e("isTriggerFacebookActivated",
												"true");
										String facebookToken = prefs.getString(
												"MyFacebookToken",
												null);
										StatsManager.getInstance()
												.triggerFacebookPlay(
														track.getTrackId(),
														facebookToken);
									}
									// Returning here skips the callback block below, because the
									// callback was handed to sendTrackDuration.
									return;

								} else {
									Log.e("save Offline stats", "" + (true));
									StatsManager.getInstance().saveStat(track,
											duration, credentials);
								}
							}
						}
					}

				}
			} catch (Exception ex) {
				Log.e("reportPlayedTrackDurationForStats", "Exception=" + ex);
			}

		// Reached when nothing was sent online. The callback then receives
		// Constants.SEND_STATS_ERROR on this thread's looper, through dataLoadingError if it is an
		// Integer and through dataLoaded otherwise.
		if (dataLoadCallback != null) {
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj instanceof Integer)
						dataLoadCallback
								.dataLoadingError(((Integer) msg.obj));
					else
						dataLoadCallback.dataLoaded(msg.obj);
				}
			};
			Log.e("report expception", "SEND_STATS_ERROR");
			Message msg = mHandler.obtainMessage(0, Constants.SEND_STATS_ERROR);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Resets the interruption budget, then decrypts and plays on a new thread. The length is in
	 * milliseconds.
	 */
	public void startLocalPlaying(final String mediaUrl, final long length)
			throws IOException {
		forceStop = 100;
		Runnable r = new Runnable() {
			public void run() {
				try {
					counter = 0;
					playIncrement(mediaUrl, length);
				} catch (Exception e) {
					Log.e(getClass().getName(),
							"Unable to initialize the MediaPlayer for fileUrl="
									+ mediaUrl, e);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Decrypts the local file into downloadingMediaFile in chunks, and after each chunk lets
	 * testMediaBuffer start or extend playback. When the end is reached without interruption, it
	 * triggers the final hand-over.
	 */
	public void playIncrement(String mediaUrl, long length) throws IOException {
		try {

			File EncryptedMedia = new File(mediaUrl);

			InputStream is = new FileInputStream(EncryptedMedia);
			// Decrypts while reading, using the cipher from CipherCrypt.
			CipherInputStream stream = new CipherInputStream(is,
					CipherCrypt.getInstance().getDcipher());
			Log.v("Streams", "created");

			mediaLength = EncryptedMedia.length();
			mediaDuration = length;

			Log.v("size", "calculated");

			if (stream == null) {
				Log.e(getClass().getName(),
						"Unable to create InputStream for mediaUrl");
			}

			// decrypt the local file into a buffer file
			downloadingMediaFile = new File(localDirectory
					+ "de2o47c9w8b4886075nfd4ec2lbb057d.yala");
			// The buffer file is reused, so an old copy is removed and the decrypted bytes start
			// again from offset 0.
			if (downloadingMediaFile.exists())
				downloadingMediaFile.delete();
			FileOutputStream out = new FileOutputStream(downloadingMediaFile);

			// Reads 16 KiB at a time.
			byte buf[] = new byte[16384];
			int totalBytesRead = 0, incrementalBytesRead = 0;
			newTrackToPlay = true;
			isInterrupted = false;
			do {
				isStopped = false;
				int numread = stream.read(buf);
				// read returns -1 at end of stream, and a read of 0 also ends the loop.
				if (numread <= 0)
					break;
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				incrementalBytesRead += numread;
				totalRead = totalBytesRead;

				// Checks for an interruption after writing each chunk. validateNotInterrupted then
				// also stops and resets the player.
				if (!validateNotInterrupted())
					break;

				testMediaBuffer();

			} while (validateNotInterrupted());

			// Marks the loop as left, which lets a waiting interruptLocalPlaying return.
			isStopped = true;
			stream.close();
			// The final hand-over happens only when the loop ended at end of stream rather than by
			// interruption.
			if (validateNotInterrupted()) {
				fireDataFullyLoaded();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whether the decrypt loop may go on. When interrupted, it also stops and resets the
	 * current player and marks the resulting focus loss to be ignored.
	 */
	private boolean validateNotInterrupted() {
		if (isInterrupted) {
			if (mp != null) {
				mp.stop();
				releaseAudioPlayer = true;
				mp.reset();
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs on the looper. Before the first start it waits for the initial threshold; afterwards it
	 * swaps in a larger snapshot when the current player is within 1000 ms of its end.
	 */
	private void testMediaBuffer() {
		Runnable updater = new Runnable() {
			public void run() {
				if (newTrackToPlay || mp == null) {

					// Example: after eight 16 KiB reads, 131072 bytes exceed 120000, so playback
					// starts.
					if (totalRead >= INTIAL_KB_BUFFER * 1000) {
						try {
							startMediaPlayer();
							newTrackToPlay = false;
						} catch (Exception e) {
							Log.e(getClass().getName(),
									"Error copying buffered conent.", e);
						}
					}
				} else if (mp.getDuration() - mp.getCurrentPosition() <= 1000) {
					transferBufferToMediaPlayer();
				}
			}
		};
		handler.post(updater);
	}

	/**
	 * Copies the current buffer into a numbered playingMedia file and starts a new player on it.
	 */
	private void startMediaPlayer() {

		try {
			File bufferedFile = new File(localDirectory + "playingMedia"
					+ (counter++) + ".yala");
			Log.e("bufferedFile", "new file playingMedia=" + counter);
			moveFile(downloadingMediaFile, bufferedFile);

			// mp now refers to a player built from the snapshot. holderSetted is cleared because
			// that player has no display.
			mp = createMediaPlayer(bufferedFile);
			holderSetted = false;
			play();
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error initializing the MediaPlayer.", e);
			return;
		}

	}

	/**
	 * A forward seek sets seekedForward, so the next stats report does not require the
	 * elapsed-time check.
	 */
	public void seekToPosition(int position) {
		try {
			if (position > mp.getCurrentPosition()
			) {
				seekedForward = true;
			}
			mp.seekTo(position);

		} catch (Exception exc) {
		}
	}

	/**
	 * Builds a player on the file's descriptor and prepares it synchronously, with an error
	 * listener that only logs.
	 */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(getClass().getName(), "Error in MediaPlayer: (" + what
						+ ") with extra (" + extra + ")");
				return false;
			}
		});
		FileInputStream fis = new FileInputStream(mediaFile);
		mPlayer.setDataSource(fis.getFD());
		mPlayer.prepare();
		return mPlayer;
	}

	/**
	 * Replaces the current local player with one built from the latest decrypted data. The new
	 * player continues from the old position and keeps playing if the old one was.
	 */
	private void transferBufferToMediaPlayer() {
		try {
			// check if a play(resume) was in effect that needs to be conitnued
			boolean alreadyPlaying = mp.isPlaying();

			File oldTempFile = new File(localDirectory + "playingMedia"
					+ (counter) + ".yala");
			Log.e("counter", "old file playingMedia=" + counter);
			File bufferedFile = new File(localDirectory + "playingMedia"
					+ (counter++) + ".yala");
			Log.e("counter", "buffered file playingMedia=" + counter);
			bufferedFile.deleteOnExit();

			// When the decrypted file is within 100 bytes of the encrypted length, or larger, it
			// is played directly instead of copied. For example, a mediaLength of 4,000,000 with
			// 3,999,950 decrypted bytes gives 4,000,050.
			if (mediaLength < downloadingMediaFile.length() + (100)) {
				bufferedFile = (downloadingMediaFile);
				Log.e("bufferedFile", "downloadingMediaFile");
			} else {
				moveFile(downloadingMediaFile, bufferedFile);
				Log.e("bufferedFile", "playingMedia=" + counter);
			}

			MediaPlayer tempMp = mp;
			// Player creation is tried twice. If both attempts fail the method returns, and the
			// old player stays in place.
			try {
				Log.e("bufferedFile.lenght", bufferedFile.length() + "");
				mp = createMediaPlayer(bufferedFile);
				holderSetted = false;
			} catch (Exception ex) {
				try {
					Log.e("createMediaPlayer.exception", ex + "");
					mp = createMediaPlayer(bufferedFile);
					holderSetted = false;
				} catch (Exception e) {
					return;
				}
			}

			mp.seekTo(tempMp.getCurrentPosition());

			boolean playingAtEndOfStream = false;
			// A player within 1000 ms of its own end is also started, so playback does not stop at
			// the edge of the buffer.
			if (mp.getDuration() - mp.getCurrentPosition() <= 1000) {
				playingAtEndOfStream = true;

			}
			if (alreadyPlaying || playingAtEndOfStream) {
				play();

				Log.e(playedTrackIndex + ": tempMp.getCurrentPosition()"
						+ counter, "" + tempMp.getCurrentPosition());
				int diff = (tempMp.getCurrentPosition() - mp.getCurrentPosition());
				Log.e(playedTrackIndex + ": tempMp-mp" + counter, "" + diff
						+ "," + mp.getDuration());

				// After starting, a drift of more than 20 ms in either direction is corrected by
				// seeking again. This happens only past the first second; for example, 30500
				// against 30450 moves the new player to 30500.
				if (diff > 20 && tempMp.getCurrentPosition() > 1000)
					mp.seekTo(tempMp.getCurrentPosition());
				if (diff < -20 && tempMp.getCurrentPosition() > 1000)
					mp.seekTo(tempMp.getCurrentPosition());

				diff = (tempMp.getCurrentPosition() - mp.getCurrentPosition());
				Log.e(playedTrackIndex + "-tempMp-mp" + counter, "" + diff + ","
						+ mp.getDuration());

				mp.setOnCompletionListener(onCompletionListener);
			}
			tempMp.pause();
			Log.e("tempMp", "pause");
			// The new player keeps the same focus helper, so this release brings no focus loss
			// for onLostAudioFocus to skip.
			tempMp.release();
			Log.e("tempMp", "release");

		} catch (Exception e) {
			Log.e(getClass().getName(), "Error updating to newly loaded content.",
					e);
		}
	}

	/**
	 * Runs the last buffer hand-over on the looper and re-arms the completion listener, so that
	 * the fully decrypted track can complete normally.
	 */
	private void fireDataFullyLoaded() {
		Runnable updater = new Runnable() {
			public void run() {
				transferBufferToMediaPlayer();
				onCompletionListenerInvoqued = false;
			}
		};
		handler.post(updater);
	}

	/**
	 * Signals the decrypt loop to stop, then waits in 100 ms steps until it has left or the
	 * forceStop budget runs out.
	 */
	public void interruptLocalPlaying() {
		try {
			isInterrupted = true;
			validateNotInterrupted();
			if (!isStopped && --forceStop > 0) {
				Log.e("playing local", "not stopped");
				Thread.sleep(100);
				interruptLocalPlaying();
			}
			Log.e("playing local", "stopped");
		} catch (Exception ex) {

		}

	}

	/**
	 * Copies the source into the target in 32 KiB blocks, overwriting the target; the source file
	 * stays in place. It throws IOException if the source is missing or the copy fails.
	 */
	public void moveFile(File oldLocation, File newLocation) throws IOException {

		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = new BufferedOutputStream(
					new FileOutputStream(newLocation, false));
			try {
				byte[] buff = new byte[32768];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
					Log.e("numChars", "" + numChars);
				}
			} catch (IOException ex) {
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				if (reader != null) {
					try {
						writer.close();
						reader.close();
					} catch (IOException ex) {
						Log.e(getClass().getName(),
								"Error closing files when transferring ");
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring "
					+ oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}

	/**
	 * Replaces the queue reference directly, without resetting the position or the shuffle order
	 * and without notifying observers.
	 */
	public void setTracks(ArrayList<Track> tracks) {
		currentPlayedTracks = tracks;
	}

	/**
	 * Resumes only if playback was running when focus was lost.
	 */
	@Override
	public void onGainedAudioFocus() {
		if (wasPlaying) {
			resume();
		}
	}

	/**
	 * Records whether playback was running, then pauses and removes the notification. When
	 * releaseAudioPlayer is set, it clears that flag instead and leaves playback alone. canDuck is
	 * not used.
	 */
	@Override
	public void onLostAudioFocus(boolean canDuck) {

		Log.e("releaseTempLocalAudioPlayer", "" + releaseAudioPlayer);
		if (!releaseAudioPlayer) {
			if (isPlaying()) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}
			pause();

			if (YalaApplication.isNotificationShown())
				YalaApplication.cancelNotification(ctx);
		} else {
			releaseAudioPlayer = false;

		}
	}
}

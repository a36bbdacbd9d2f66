/*
 * Queues track downloads in a process-wide singleton that keeps two lists: threads that are
 * running and threads waiting for a free slot. Callers pass a playlist or loose tracks. Each
 * eligible track becomes a DownloadThread, which starts at once while fewer than
 * MAX_CONCURENT_DOWNLOADS are active and otherwise waits for a background timer to promote it on
 * the main thread. A running thread streams its track through a cipher into a file on external
 * storage and posts keyed messages to its Handler. The Handler notifies registered
 * DownloadThreadCallback observers and removes the thread from the active list. The shared
 * playlistStopped field is polled by running threads to abort. setCtx must be called before any
 * download starts, because preferences and the cache directory are read from ctx. Separately,
 * downloadFile caches raw files in the cache directory.
 */
package com.vallenix.artist.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.vallenix.artist.model.PlayList;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.utils.CipherCrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.crypto.CipherOutputStream;

public class DownloadManager {

	/**
	 * Cap on active downloads; with the value 1, tracks download strictly one after another. It is
	 * static but not final, so the cap applies to the single instance.
	 */
	private static int MAX_CONCURENT_DOWNLOADS = 1;
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static DownloadManager uniqueInstance = null;
	/**
	 * Threads that have been started. A thread leaves this list when its Handler processes an end
	 * message, or when a stop method removes it.
	 */
	private ArrayList<DownloadThread> downloadQueue;
	/**
	 * Threads created but not yet started. The promoter takes them from the head, so insertion
	 * order decides download order.
	 */
	private ArrayList<DownloadThread> waitingDownloadsQueue;
	/**
	 * When true, downloadAlbumImage fetches the large album photo instead of the medium one.
	 */
	public static boolean largeImage = false;
	/**
	 * Guard shared by every downloadFile call, so that only one such download runs at a time. It
	 * is reset after each attempt.
	 */
	public static boolean downloadingFile = false;

	/**
	 * Source of SharedPreferences and the cache directory; it stays null until setCtx is called.
	 */
	private Context ctx;

	public ArrayList<DownloadThread> getDownloadQueue() {
		return downloadQueue;
	}

	public ArrayList<DownloadThread> getWaitingDownloadsQueue() {
		return waitingDownloadsQueue;
	}

	/**
	 * Playlist whose threads must stop. Running threads compare its id case-sensitively at several
	 * points. The download and add methods reset it to null.
	 */
	private PlayList playlistStopped = null;

	public static DownloadManager getInstance() {
		if (uniqueInstance == null)
			uniqueInstance = new DownloadManager();
		return uniqueInstance;
	}

	/**
	 * Builds both queues and starts a promoter thread that loops for the rest of the process, so
	 * only one instance should ever be constructed.
	 */
	private DownloadManager() {
		downloadQueue = new ArrayList<DownloadThread>();
		waitingDownloadsQueue = new ArrayList<DownloadThread>();

		// moves waiting downloads to the active queue when a slot is free
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Runs on the main thread. Example: with 0 active threads and a cap of 1, one slot is
		// free, so the head of the waiting list is moved and started. Any exception, for instance
		// from a null ctx, is dropped, and the next tick retries.
		final Runnable promote = new Runnable() {

			@Override
			public void run() {
				try {
					if (downloadQueue.size() < MAX_CONCURENT_DOWNLOADS) {
						int numberOfElementsToStart = MAX_CONCURENT_DOWNLOADS
								- downloadQueue.size();

						for (int i = 0; i < waitingDownloadsQueue.size()
								&& i < numberOfElementsToStart; i++) {

							DownloadManager.DownloadThread thread = waitingDownloadsQueue
									.remove(i);
							downloadQueue.add(thread);
							// Credentials and the mobile flag must be set before start(), because
							// run() uses them to build the stream URL.
							SharedPreferences preferences = ctx.getSharedPreferences(
									"MyPreferences", ctx.MODE_PRIVATE);
							thread.MyCredentials = preferences.getString("MyCredentials", "");
							thread.download_mobile = preferences.getInt("download_mobile", 0);

							thread.start();

						}

					}
				} catch (Exception e) {
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The promoter thread wakes every 2 seconds and has the main thread, which makes
				// every other change to the queues, move at most as many waiting threads as there
				// are free slots. So with MAX_CONCURENT_DOWNLOADS at 1, a new track starts at most
				// every 2 seconds after the previous one finishes. Exceptions are swallowed so that
				// neither loop ends.
				while (true) {
					try {
						Thread.sleep(2000);
						mainHandler.post(promote);
					} catch (Exception e) {
					}
				}
			}
		}).start();

	}

	public Context getCtx() {
		return ctx;
	}

	/**
	 * Defines the context of activity from which the a download is initiated
	 * 
	 * @param ctx
	 */
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * True only for the fully mounted state; read-only or removed storage gives false.
	 */
	public boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Marks playlist "0" as downloading in the database, then queues every eligible track of the
	 * given playlist. On the first track that hits the downloads limit it stops entirely, so later
	 * tracks are not queued either.
	 */
	public void downloadPlayList(PlayList playlist) {

		if (playlist == null || playlist.getPlayListId() == null
				|| playlist.getTracks() == null) {
			return;
		}

		// The downloading status is set on a throwaway playlist with id "0" (the loose-track
		// playlist), not on the argument.
		PlayList downloadingPlaylist = new PlayList();
		downloadingPlaylist.setPlayListId("0");
		DBManager.getInstance().setPlaylistIsDownloading(downloadingPlaylist,
				DBHelper.PLAYLIST_IS_DOWNLOADING);

		Log.e("downlaodingStatus",
				"" + DBManager.getInstance().getDowloadingStatus(downloadingPlaylist));

		// Clearing the stop marker lets new threads of a previously stopped playlist run past
		// their stop checks.
		playlistStopped = null;

		int tracksCount = playlist.getTracks().size();
		for (int i = 0; i < tracksCount; i++) {
			Track track = playlist.getTracks().get(i);

			// Passing null as the playlist makes the queue checks match by track id alone, so a
			// track already queued under any playlist is not queued twice.
			if (!track.isAudio() || track instanceof Video
					|| PlaylistsManager.getInstance().isTrackDownloaded(track,playlist)
					|| isTrackInDownloadQueue(null, track)
					|| isTrackInWaitingQueue(null, track)) {
				continue;
			}
			// return rather than continue: no further tracks of this playlist are queued once the
			// limit is reached.
			if(DBManager.getInstance().hasReachedDownloadsLimit(track)){
				return;
			}

			DownloadThread thread = new DownloadThread(playlist, track);

			if (downloadQueue.size() < MAX_CONCURENT_DOWNLOADS) {
				downloadQueue.add(thread);
				// Threads started here, and those the promoter starts, get credentials before run().
				SharedPreferences preferences = ctx.getSharedPreferences(
						"MyPreferences", ctx.MODE_PRIVATE);

				thread.MyCredentials = preferences.getString("MyCredentials",
						"");
				thread.download_mobile = preferences.getInt("download_mobile",
						0);

				thread.start();
			} else {
				// Waiting threads receive their credentials only when the promoter starts them.
				waitingDownloadsQueue.add(thread);
			}

		}
	}

	/**
	 * Reorders pending tracks of a playlist while keeping their place among other playlists.
	 * Example: waiting [A1, P1, P2, B1]; removing P's threads leaves [A1, B1] and records index 1,
	 * which becomes 0. New threads are then inserted at 1, 2 in the playlist's new order. If none
	 * of P's threads were waiting, the index stays -1 and the tracks go to the head. The active
	 * list is untouched; its track is skipped by the queue check.
	 */
	public void playlistReordered(PlayList playlist) {
		int downloadedIndex = -1;

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {
			if (waitingDownloadsQueue.get(i).getPlayList().getPlayListId()
					.equalsIgnoreCase(playlist.getPlayListId())) {
				try {
					if (waitingDownloadsQueue.get(i).isAlive()) {
						waitingDownloadsQueue.get(i).interrupt();
					}
				} catch (Exception e) {
				}
				waitingDownloadsQueue.remove(i);

				if (downloadedIndex == -1)
					downloadedIndex = i;

				// Setting i to -1 restarts the scan from index 0 after each removal, so the
				// elements that shift down are not skipped.
				i = -1;
			}

		}

		// Backs off one place so that the pre-increment on insertion lands exactly on the first
		// removed position.
		if (downloadedIndex > -1)
			downloadedIndex--;

		int tracksCount = playlist.getTracks().size();
		for (int i = 0; i < tracksCount; i++) {
			Track track = playlist.getTracks().get(i);

			if (!track.isAudio() || track instanceof Video
					|| PlaylistsManager.getInstance().isTrackDownloaded(track,playlist)
					|| isTrackInDownloadQueue(null, track)
					|| isTrackInWaitingQueue(null, track)) {
				continue;
			}
			if(DBManager.getInstance().hasReachedDownloadsLimit(track)){
				return;
			}

			DownloadThread thread = new DownloadThread(playlist, track);
			waitingDownloadsQueue.add(++downloadedIndex, thread);
		}

		// Debug dump of the resulting waiting order.
		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {
			Log.e("trackName" + i, waitingDownloadsQueue.get(i).getTrack()
					.getTrackName());
		}

	}

	/**
	 * Sets the stop marker first, so a thread already streaming leaves its read loop and reports
	 * the stop, then drops every thread of the playlist from both lists. Waiting threads were
	 * never started, so the isAlive check normally skips interrupting them.
	 */
	public void stopDownloadPlayList(PlayList playlist) {

		if (playlist == null || playlist.getPlayListId() == null
				|| playlist.getTracks() == null) {
			return;
		}

		playlistStopped = playlist;

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {
			if (waitingDownloadsQueue.get(i).getPlayList().getPlayListId()
					.equalsIgnoreCase(playlistStopped.getPlayListId())) {
				try {
					if (waitingDownloadsQueue.get(i).isAlive()) {
						waitingDownloadsQueue.get(i).interrupt();
					}
				} catch (Exception e) {
				}
				waitingDownloadsQueue.remove(i);
				i = -1;
			}

		}

		// A running thread is removed here at once; the Handler's later remove on the stop message
		// then finds nothing.
		for (int i = 0; i < downloadQueue.size(); i++) {
			if (downloadQueue.get(i).getPlayList().getPlayListId()
					.equalsIgnoreCase(playlistStopped.getPlayListId())) {
				try {
					if (downloadQueue.get(i).isAlive()) {
						downloadQueue.get(i).interrupt();
					}
				} catch (Exception e) {
				}
				downloadQueue.remove(i);
				i = -1;
			}

		}

	}

	/**
	 * Empties both lists. Only active threads update the stop marker, one after another, so with
	 * several active threads just the playlist of the last one handled remains in playlistStopped.
	 */
	public void stopDownloadAll() {

		if (waitingDownloadsQueue != null) {
			for (int i = 0; i < waitingDownloadsQueue.size(); i++) {
				try {
					if (waitingDownloadsQueue.get(i).isAlive()) {
						waitingDownloadsQueue.get(i).interrupt();
					}
				} catch (Exception e) {
				}
				// With i reset to -1, the loop always removes index 0 next until the list is
				// empty.
				waitingDownloadsQueue.remove(i);
				i = -1;
			}
		}

		if (downloadQueue != null) {

			for (int i = 0; i < downloadQueue.size(); i++) {
				playlistStopped = downloadQueue.get(i).getPlayList();
				try {
					if (downloadQueue.get(i).isAlive()) {
						downloadQueue.get(i).interrupt();
					}
				} catch (Exception e) {
				}
				downloadQueue.remove(i);
				i = -1;
			}
		}
	}

	/**
	 * Matches playlist ids ignoring case; a null playlist gives false.
	 */
	public boolean isPlayListInDownloadQueue(PlayList playlist) {

		if (playlist != null) {
			for (int i = 0; i < downloadQueue.size(); i++) {

				DownloadThread thread = downloadQueue.get(i);
				if (thread.getPlayList().getPlayListId()
						.equalsIgnoreCase(playlist.getPlayListId())) {
					return true;
				}

			}
		}

		return false;
	}

	public boolean isPlayListInWaitingQueue(PlayList playlist) {

		if (playlist != null) {
			for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

				DownloadThread thread = waitingDownloadsQueue.get(i);
				if (thread.getPlayList().getPlayListId()
						.equalsIgnoreCase(playlist.getPlayListId())) {
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Counts distinct playlist ids across both lists. Example: active P, waiting P, P, Q gives 2.
	 * contains() compares ids case-sensitively, unlike the other lookups.
	 */
	public int getPlaylistsNumberInQueue() {
		ArrayList<String> playlistsIds = new ArrayList<String>();

		for (int i = 0; i < downloadQueue.size(); i++) {

			DownloadThread thread = downloadQueue.get(i);
			if (!playlistsIds.contains(thread.getPlayList().getPlayListId())) {
				playlistsIds.add(thread.getPlayList().getPlayListId());
			}

		}

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

			DownloadThread thread = waitingDownloadsQueue.get(i);
			if (!playlistsIds.contains(thread.getPlayList().getPlayListId())) {
				playlistsIds.add(thread.getPlayList().getPlayListId());

			}

		}

		return playlistsIds.size();
	}

	/**
	 * With a playlist, both the track id and the playlist id must match; with null, a track under
	 * any playlist matches. A null track never matches.
	 */
	public boolean isTrackInDownloadQueue(PlayList playlist, Track track) {

		for (int i = 0; i < downloadQueue.size(); i++) {

			DownloadThread thread = downloadQueue.get(i);
			if (playlist != null) {
				if (track != null
						&& thread.getTrack() != null
						&& thread.getTrack().getTrackId()
								.equalsIgnoreCase(track.getTrackId())
						&& thread.getPlayList().getPlayListId()
								.equalsIgnoreCase(playlist.getPlayListId()))
					return true;
			} else {
				if (track != null
						&& thread.getTrack() != null
						&& thread.getTrack().getTrackId().equalsIgnoreCase(track.getTrackId()))
					return true;
			}

		}

		return false;
	}
	
	/**
	 * Searches both lists by track id. Any exception, for example a NullPointerException from a
	 * null track, makes the result false.
	 */
	public boolean isTrackDownloading(Track track) {
		try {
			for (int i = 0; i < downloadQueue.size(); i++) {

				DownloadThread thread = downloadQueue.get(i);
				if (thread.getTrack().getTrackId().equalsIgnoreCase(track.getTrackId()))
					return true;

			}
			for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

				DownloadThread thread = waitingDownloadsQueue.get(i);
				if (thread.getTrack().getTrackId().equalsIgnoreCase(track.getTrackId()))
					return true;

			}
		} catch (Exception e) {
		}
		
		
		
		return false;
	}

	/**
	 * Same matching rules as isTrackInDownloadQueue, but without the null checks on the track.
	 */
	public boolean isTrackInWaitingQueue(PlayList playlist, Track track) {

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

			DownloadThread thread = waitingDownloadsQueue.get(i);
			if (playlist != null) {
				if (thread.getTrack().getTrackId()
						.equalsIgnoreCase(track.getTrackId())
						&& thread.getPlayList().getPlayListId()
								.equalsIgnoreCase(playlist.getPlayListId()))
					return true;
			} else {
				if (thread.getTrack().getTrackId()
						.equalsIgnoreCase(track.getTrackId()))
					return true;
			}

		}

		return false;
	}

	/**
	 * Looks only at active threads. Example: 3,000,000 of 6,000,000 bytes gives 50. A waiting or
	 * unknown track gives 0.
	 */
	public int getProgressForTrack(Track track) {
		int progress = 0;

		for (int i = 0; i < downloadQueue.size(); i++) {

			DownloadThread thread = downloadQueue.get(i);
			if (thread.getTrack().getTrackId()
					.equalsIgnoreCase(track.getTrackId())
					&& thread.fileLength > 0) {

				// Computed in double before the cast, so the int multiplication 100 *
				// downloadedBytes cannot overflow.
				progress = (int) (100.0 * thread.downloadedBytes / thread.fileLength);
				return progress;
			}

		}

		return progress;
	}

	/**
	 * Each downloaded track counts 1 and the active track counts its fraction. Example: 4 tracks,
	 * 1 downloaded and 1 half done gives 1.5 / 4, which yields 37. An empty playlist gives 0.
	 */
	public int getProgressForPlayList(PlayList playlist) {

		double downloadingTracksEffectiveWork = 0;

		int tracksCount = playlist.getTracks().size();
		if (tracksCount > 0) {
			for (int i = 0; i < tracksCount; i++) {
				Track track = playlist.getTracks().get(i);

				if (PlaylistsManager.getInstance().isTrackDownloaded(track,playlist)) {

					downloadingTracksEffectiveWork++;

				}

				if (isTrackInDownloadQueue(null, track)) {

					for (int j = 0; j < downloadQueue.size(); j++) {

						DownloadThread thread = downloadQueue.get(j);
						if (thread.getTrack().getTrackId()
								.equalsIgnoreCase(track.getTrackId())
								&& thread.fileLength > 0) {

							downloadingTracksEffectiveWork = downloadingTracksEffectiveWork
									+ thread.downloadedBytes
								/ (double) thread.fileLength;
						}

					}

				}
			}

			return (int) (100 * (downloadingTracksEffectiveWork / tracksCount));
		} else {
			return 0;
		}
	}

	/**
	 * Attaches the observer to waiting threads too, so it receives their start and progress once
	 * they are promoted. registerObserver ignores duplicates.
	 */
	public void registerDownloadCallbackForPlayList(PlayList playlist,
			DownloadThreadCallback observer) {

		for (int i = 0; i < downloadQueue.size(); i++) {

			DownloadThread thread = downloadQueue.get(i);
			if (thread.getPlayList().getPlayListId()
					.equalsIgnoreCase(playlist.getPlayListId())) {
				Log.e("DownaloadThread", "registerObserver:" + observer);
				thread.registerObserver(observer);
			}

		}

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

			DownloadThread thread = waitingDownloadsQueue.get(i);
			if (thread.getPlayList().getPlayListId()
					.equalsIgnoreCase(playlist.getPlayListId())) {
				Log.e("waitingDownaloadThread", "registerObserver:" + observer);
				thread.registerObserver(observer);
			}

		}

	}

	/**
	 * Attaches the observer to every queued thread regardless of playlist.
	 */
	public void registerDownloadCallback(
			DownloadThreadCallback observer) {

		for (int i = 0; i < downloadQueue.size(); i++) {
			DownloadThread thread = downloadQueue.get(i);

			Log.e("DownaloadThread", "registerObserver:" + observer);
			thread.registerObserver(observer);

		}

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

			DownloadThread thread = waitingDownloadsQueue.get(i);

			Log.e("waitingDownaloadThread", "registerObserver:" + observer);
			thread.registerObserver(observer);

		}

	}

	/**
	 * Matches by track id; a null playlist accepts the track under any playlist.
	 */
	public void registerDownloadCallbackForTrack(PlayList playlist,
			Track track, DownloadThreadCallback observer) {

		for (int i = 0; i < downloadQueue.size(); i++) {

			DownloadThread thread = downloadQueue.get(i);
			if (thread.getTrack().getTrackId()
					.equalsIgnoreCase(track.getTrackId())
					&& (playlist == null || thread.getPlayList()
							.getPlayListId()
							.equalsIgnoreCase(playlist.getPlayListId()))) {
				Log.e("DownaloadThread", "registerObserver:" + observer);
				thread.registerObserver(observer);
			}

		}

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

			DownloadThread thread = waitingDownloadsQueue.get(i);
			if (thread.getTrack().getTrackId()
					.equalsIgnoreCase(track.getTrackId())
					&& (playlist == null || thread.getPlayList()
							.getPlayListId()
							.equalsIgnoreCase(playlist.getPlayListId()))) {
				Log.e("waitingDownaloadThread", "registerObserver:" + observer);
				thread.registerObserver(observer);
			}

		}

	}

	/**
	 * Detaches the observer from every queued thread; removing one that was never attached is a
	 * no-op.
	 */
	public void unregisterDownloadCallback(
			DownloadThreadCallback observer) {

		for (int i = 0; i < downloadQueue.size(); i++) {
			DownloadThread thread = downloadQueue.get(i);

			Log.e("DownaloadThread", "unregisterObserver:" + observer);
			thread.unregisterObserver(observer);

		}

		for (int i = 0; i < waitingDownloadsQueue.size(); i++) {

			DownloadThread thread = waitingDownloadsQueue.get(i);

			Log.e("waitingDownaloadThread", "unregisterObserver:" + observer);
			thread.unregisterObserver(observer);

		}

	}
	
	/**
	 * Loose tracks collect in the synthetic playlist "0". An existing one in either queue is
	 * reused and the track added to it; otherwise one is built from the database and passed to
	 * downloadPlayList.
	 */
	public void addTrackToDownloadingList(Track track) {
		// Non-audio tracks and videos are rejected before the queues are searched.
		if (!track.isAudio() || track instanceof Video) {
			return;
		}
		
		
		PlayList playlist = null;
		// Looks for the existing loose-track playlist, first among active threads and then among
		// waiting ones. All threads of that playlist share the same PlayList object.
		for (DownloadThread downloadThread : downloadQueue) {
			if(downloadThread.getPlayList().getPlayListId().equals("0")){
				playlist = downloadThread.getPlayList();
			}
		}
		if(playlist == null){
			for (DownloadThread downloadThread : waitingDownloadsQueue) {
				if(downloadThread.getPlayList().getPlayListId().equals("0")){
					playlist = downloadThread.getPlayList();
				}
			}
		}

		if (playlist == null) {
			playlist = new PlayList();
			try {
				// Any exception while loading from the database is dropped. The null-tracks check
				// below then supplies an empty list so the add still happens.
				ArrayList<Track> tracks = DBManager.getInstance().loadDownloadingTracks(true,true);
				playlist.setTracks(tracks);
				playlist.setTracksCount(tracks.size());

				playlist.setPlayListName("Downloading tracks");
				playlist.setPlayListId("0");

				// Counts the loaded tracks the database already reports as downloaded, for the
				// playlist's downloaded total.
				int downloadedTracks = 0;
				if (tracks != null && tracks.size() > 0) {		
					for (Track currentTrack : playlist.getTracks()) {
						if (DBManager.getInstance().isTrackDownloaded(
								currentTrack, playlist)) {
							downloadedTracks++;
						}
					}
				}
				playlist.setDownloadedTracks(downloadedTracks);

				
			} catch (Exception e) {
			}
			
			if(playlist.getTracks() == null){
				playlist.setTracks(new ArrayList<Track>());
			}
			// For a new playlist, the track joins the loaded list, and downloadPlayList queues it
			// together with any other pending tracks.
			playlist.getTracks().add(
					track);
			downloadPlayList(playlist);
		} else {
			// Appending to the shared list lets the loop below, and later reorders, see the track.
			playlist.getTracks().add(track);
		}

		if (playlist == null || playlist.getPlayListId() == null
				|| playlist.getTracks() == null) {
			return;
		}

		// Clears any stop marker so the new threads are not aborted on start.
		playlistStopped = null;

		int tracksCount = playlist.getTracks().size();
		for (int i = 0; i < tracksCount; i++) {
			Track currentTrack = playlist.getTracks().get(i);

			// For a newly built playlist, downloadPlayList has already queued these tracks, so the
			// queue checks skip them here.
			if (!PlaylistsManager.getInstance().isTrackDownloaded(currentTrack,playlist)
					&& !isTrackInDownloadQueue(null, currentTrack)
					&& !isTrackInWaitingQueue(null, currentTrack)) {
				
				if(DBManager.getInstance().hasReachedDownloadsLimit(track)){
					return;
				}
				DownloadThread thread = new DownloadThread(playlist,
						currentTrack);

				if (downloadQueue.size() < MAX_CONCURENT_DOWNLOADS) {
					downloadQueue.add(thread);
					SharedPreferences preferences = ctx.getSharedPreferences(
							"MyPreferences", ctx.MODE_PRIVATE);

					thread.MyCredentials = preferences.getString(
							"MyCredentials", "");
					thread.download_mobile = preferences.getInt(
							"download_mobile", 0);

					thread.start();
				} else {
					waitingDownloadsQueue.add(thread);
				}
			}

		}

	}
	
	
	/**
	 * Batch form of addTrackToDownloadingList. It has no up-front audio filter: non-audio tracks
	 * and videos still join the playlist's list but are skipped when threads are created.
	 */
	public void addTracksToDownloadingList(ArrayList<Track> tracksToAdd) {
		PlayList playlist = null;
		for (DownloadThread downloadThread : downloadQueue) {
			if(downloadThread.getPlayList().getPlayListId().equals("0")){
				playlist = downloadThread.getPlayList();
			}
		}
		if(playlist == null){
			for (DownloadThread downloadThread : waitingDownloadsQueue) {
				if(downloadThread.getPlayList().getPlayListId().equals("0")){
					playlist = downloadThread.getPlayList();
				}
			}
		}

		if (playlist == null) {
			playlist = new PlayList();
			try {
				ArrayList<Track> tracks = DBManager.getInstance().loadDownloadingTracks(true,true);
				playlist.setTracks(tracks);
				playlist.setTracksCount(tracks.size());

				playlist.setPlayListName("Downloading tracks");
				playlist.setPlayListId("0");

				int downloadedTracks = 0;
				if (tracks != null && tracks.size() > 0) {		
					for (Track currentTrack : playlist.getTracks()) {
						if (DBManager.getInstance().isTrackDownloaded(
								currentTrack, playlist)) {
							downloadedTracks++;
						}
					}
				}
				playlist.setDownloadedTracks(downloadedTracks);

				
			} catch (Exception e) {
			}
			
			if(playlist.getTracks() == null){
				playlist.setTracks(new ArrayList<Track>());
			}
			playlist.getTracks().addAll(
					tracksToAdd);
			downloadPlayList(playlist);
		} else {
			playlist.getTracks().addAll(tracksToAdd);
		}

		if (playlist == null || playlist.getPlayListId() == null
				|| playlist.getTracks() == null) {
			return;
		}

		playlistStopped = null;

		int tracksCount = playlist.getTracks().size();
		// The size is read once, so tracks appended to the shared list during this loop are not
		// visited.
		for (int i = 0; i < tracksCount; i++) {
			Track currentTrack = playlist.getTracks().get(i);

			if (!currentTrack.isAudio() || currentTrack instanceof Video
					|| PlaylistsManager.getInstance().isTrackDownloaded(currentTrack,playlist)
					|| isTrackInDownloadQueue(null, currentTrack)
					|| isTrackInWaitingQueue(null, currentTrack)) {
				continue;
			}
			if(DBManager.getInstance().hasReachedDownloadsLimit(currentTrack)){
				return;
			}

			DownloadThread thread = new DownloadThread(playlist, currentTrack);

			if (downloadQueue.size() < MAX_CONCURENT_DOWNLOADS) {
				downloadQueue.add(thread);
				SharedPreferences preferences = ctx.getSharedPreferences(
						"MyPreferences", ctx.MODE_PRIVATE);

				thread.MyCredentials = preferences.getString("MyCredentials",
						"");
				thread.download_mobile = preferences.getInt("download_mobile",
						0);

				thread.start();
			} else {
				waitingDownloadsQueue.add(thread);
			}

		}

	}

	/**
	 * The file name is the URL's hashCode in the cache directory. The path is returned only after
	 * downloadFile has renamed the finished file into place, otherwise null.
	 */
	public String getDownloadedFilePath(String url) {
		File filesDirectory = ctx.getCacheDir();
		String filePath = filesDirectory.getAbsolutePath() + "/" + url.hashCode();
		File downloadedFile = new File(filePath);
		if(!downloadedFile.exists()){
			Log.e("getFileDownloaded", "null");
			return null;
		}
		
		return filePath;
	}

	/**
	 * Runs on a new background thread. The request is dropped, not queued, if another downloadFile
	 * is running or the file already exists. Data goes to a "temp" sibling first and is renamed on
	 * completion, so getDownloadedFilePath never sees a partial file.
	 */
	public void downloadFile(final String url) {
		Thread download = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File filesDirectory = ctx.getCacheDir();
					String filePath = filesDirectory.getAbsolutePath() + "/" + url.hashCode();
					File downloadedFile = new File(filePath);
					Log.e("downloadedFile.exists()", downloadedFile.exists()+"");
					if (!downloadingFile && !downloadedFile.exists()) {

						downloadingFile = true;
						URL sourceURL = new URL(url);

						// create the new connection
						URLConnection httpConn = sourceURL.openConnection();
						Log.e("httpConn.getContentLength()", "" + httpConn.getContentLength());

						// download into a temporary file first, renamed when complete
						File tempDownloadedFile = new File(filePath+"temp");

						// A temp file left by an earlier interrupted attempt is removed before
						// writing again.
						if(tempDownloadedFile.exists())
							tempDownloadedFile.delete();
						FileOutputStream fos = new FileOutputStream(
								tempDownloadedFile);

						// 1024 * 200 = 204,800 bytes per read.
						int bufferSize = 1024 * 200;

						// create a buffer...
						byte[] buffer = new byte[bufferSize];
						int len1 = 0;

						// get the inputstream
						InputStream is = httpConn.getInputStream();

						// now, read through the input buffer and write the contents
						// to the file
						while ((len1 = is.read(buffer, 0, bufferSize)) > 0) {
							fos.write(buffer, 0, len1);
						}
						
						Log.e("download.run", "10");

						is.close();
						fos.close();

						// Renaming only after both streams are closed keeps the final name
						// reserved for complete data.
						tempDownloadedFile.renameTo(downloadedFile);
						 
						// Sets mode 755 on the finished file through a shell command.
						Runtime.getRuntime().exec("chmod 755 "+filePath);
					}
					 
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every path, since every exception is caught above, so the guard never
				// stays set.
				downloadingFile = false;
			}

		});

		// Priority 3 is below Thread.NORM_PRIORITY (5).
		download.setPriority(3);
		download.start();
	}

	/**
	 * Callbacks run on the thread that owns the DownloadThread's Handler, never on the download
	 * thread itself.
	 */
	public interface DownloadThreadCallback {

		public void onDownloadStart(PlayList playlist, Track track);

		public void onDownloadProgress(PlayList playlist, Track track,
				double progress);

		public void onDownloadFinished(PlayList playlist, Track track);

		public void onDownloadStopped(PlayList playlist, Track track);

		public void onDownloadFailure(PlayList playlist, Track track);

	}

	/**
	 * Downloads one track of one playlist on its own thread. run() reports each stage as a string
	 * key in Message.obj, and handleMessage turns each key into observer callbacks and queue
	 * changes.
	 */
	public class DownloadThread extends Thread {
		private PlayList playlist;

		public DownloadThread(PlayList newPlaylist, Track newTrack) {
			playlist = newPlaylist;
			track = newTrack;
		}

		/**
		 * Observers for this track; register and unregister keep it free of duplicates.
		 */
		private ArrayList<DownloadThreadCallback> downloadObservers = new ArrayList<DownloadThreadCallback>();

		/**
		 * Message keys compared by equals in handleMessage; each message carries exactly one of
		 * them.
		 */
		private String DOWNLOAD_START_KEY = "DOWNLOAD_START_KEY";
		private String DOWNLOAD_PROGRESS_KEY = "DOWNLOAD_PROGRESS";
		private String DOWNLOAD_FINISHED_KEY = "DOWNLOAD_FINISHED";
		private String DOWNLOAD_AlREADY_DOWN = "DOWNLOAD_AlREADY_DOWN";
		private String DOWNLOAD_FAILURE_KEY = "DOWNLOAD_FAILURE";
		private String DOWNLOAD_STOPPED_KEY = "DOWNLOAD_STOPPED";
		private String DOWNLOAD_LIMIT_REACHED = "DOWNLOAD_LIMIT_REACHED";

		public void registerObserver(DownloadThreadCallback observer) {
			if (!hasObserver(observer)) {
				downloadObservers.add(observer);
			}

			Log.e(this.getId() + ".downloadObservers.size",
					downloadObservers != null ? downloadObservers.size() + ""
							: "0");
		}

		public void unregisterObserver(DownloadThreadCallback observer) {
			if (hasObserver(observer)) {
				downloadObservers.remove(observer);
			}

			Log.e(this.getId() + ".downloadObservers.size",
					downloadObservers != null ? downloadObservers.size() + ""
							: "0");
		}

		public boolean hasObserver(DownloadThreadCallback observer) {
			return downloadObservers.contains(observer);
		}

		private Track track = null;
		/**
		 * Starts at 1, so progress divisions before the content length is known cannot divide by
		 * zero. run() replaces it with the server's length.
		 */
		private int fileLength = 1;
		private int downloadedBytes = 0;

		/**
		 * Set by the manager before start(), and read again from preferences on the start and
		 * finished messages.
		 */
		public int download_mobile = 0;
		public String MyCredentials = null;

		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs the
		 * DownloadThread. All queue changes in handleMessage therefore happen on that thread, and
		 * construction on a thread without a Looper throws.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String type = (String) msg.obj;

				if (DOWNLOAD_START_KEY.equals(type)) {
					Log.e("DownloadThread.handleMessage", "DOWNLOAD_START_KEY");

					SharedPreferences preferences = ctx.getSharedPreferences(
							"MyPreferences", ctx.MODE_PRIVATE);

					MyCredentials = preferences.getString("MyCredentials", "");
					download_mobile = preferences.getInt("download_mobile", 0);

					for (int i = 0; i < downloadObservers.size(); i++) {
						DownloadThreadCallback callback = downloadObservers
								.get(i);
						callback.onDownloadStart(playlist, track);
						// Sends an initial progress value right after the start callback so
						// observers can draw a bar at once.
						callback.onDownloadProgress(playlist, track, 100.0
								* downloadedBytes / fileLength);
					}
					StatsManager.getInstance().sendTrackStartDownload(track);
				}
				if (DOWNLOAD_PROGRESS_KEY.equals(type)) {
					for (int i = 0; i < downloadObservers.size(); i++) {
						DownloadThreadCallback callback = downloadObservers
								.get(i);
						callback.onDownloadProgress(playlist, track, 100.0
								* downloadedBytes / fileLength);
					}
				}
				if (DOWNLOAD_FINISHED_KEY.equals(type)) {
					Log.e("DownloadThread.handleMessage", "DOWNLOAD_FINISHED_KEY");
					SharedPreferences preferences = ctx.getSharedPreferences(
							"MyPreferences", ctx.MODE_PRIVATE);

					MyCredentials = preferences.getString("MyCredentials", "");
					download_mobile = preferences.getInt("download_mobile", 0);

					// Records the download in the database and sends statistics before notifying
					// observers. The thread is removed last, and the promoter fills the freed slot
					// on its next tick.
					DBManager.getInstance().addTrackToDownloadedTracksList(track,
							playlist, BillingManager.getInstance()
									.isSponsored());
					
					StatsManager.getInstance().sendTrackDownloaded(track,MyCredentials);


					for (int i = 0; i < downloadObservers.size(); i++) {
						DownloadThreadCallback callback = downloadObservers
								.get(i);
						callback.onDownloadFinished(playlist, track);
					}

					downloadQueue.remove(DownloadThread.this);
				}
				// The file was already on disk: recorded and reported as finished like a fresh
				// download, but no download statistics are sent.
				if (DOWNLOAD_AlREADY_DOWN.equals(type)) {
					Log.e("DownloadThread.handleMessage", "DOWNLOAD_AlREADY_DOWN");
					DBManager.getInstance().addTrackToDownloadedTracksList(
							track, playlist,BillingManager.getInstance()
							.isSponsored());

					for (int i = 0; i < downloadObservers.size(); i++) {
						DownloadThreadCallback callback = downloadObservers
								.get(i);
						callback.onDownloadFinished(playlist, track);
					}
					
					downloadQueue.remove(DownloadThread.this);
				}
				if (DOWNLOAD_FAILURE_KEY.equals(type)) {
					Log.e("DownloadThread.handleMessage", "DOWNLOAD_FAILURE_KEY");

					for (int i = 0; i < downloadObservers.size(); i++) {
						DownloadThreadCallback callback = downloadObservers
								.get(i);
						callback.onDownloadFailure(playlist, track);
					}
					downloadQueue.remove(DownloadThread.this);

				}
				// Stopped: for real playlists the track's local database entry is deleted; for
				// playlist "0" it is kept. Observers receive onDownloadStopped.
				if (DOWNLOAD_STOPPED_KEY.equals(type)) {
					Log.e("DownloadThread.handleMessage", "DOWNLOAD_STOPPED_KEY");


					// remove track from dowloadingTracks of db
					try {
						if (playlist != null&& !playlist.getPlayListId().equals("0")){
							DBManager.getInstance().deleteTrackLocal(track);
						}
					} catch (Exception e) {
					}

					for (int i = 0; i < downloadObservers.size(); i++) {
						DownloadThreadCallback callback = downloadObservers
								.get(i);
						callback.onDownloadStopped(playlist, track);
					}
					downloadQueue.remove(DownloadThread.this);
				}
				// Hitting the limit is reported to observers as a stop; there is no separate
				// callback for it.
				if (DOWNLOAD_LIMIT_REACHED.equals(type)) {
					Log.e("DownloadThread.handleMessage", "DOWNLOAD_LIMIT_REACHED");

					for (int i = 0; i < downloadObservers.size(); i++) {
						DownloadThreadCallback callback = downloadObservers
								.get(i);
						callback.onDownloadStopped(playlist, track);
					}
					downloadQueue.remove(DownloadThread.this);
				}
			}
		};

		/**
		 * Order of checks: downloads limit, registration as downloading, stop marker, start
		 * message, connection and content length, an existing complete file, then encrypted
		 * streaming, and finally finish or stop. Every exception ends in a failure message.
		 */
		public void run() {
			Message msg;
			try {
				Log.e("download.run", "1");
				
				if(DBManager.getInstance().hasReachedDownloadsLimit(track)){
					msg = handler.obtainMessage(0, DOWNLOAD_LIMIT_REACHED);
					handler.sendMessage(msg);
					return;
				}
				
				try {
					// Tracks of playlist "0" are not registered as downloading here.
					if (playlist != null&& !playlist.getPlayListId().equals("0")){
						
						DBManager.getInstance().addTrackToDownloadingList(track, BillingManager.getInstance().isSponsored());
					}
				} catch (Exception e) {
				}
				

				Log.e("download.run", "2");
				// A stop requested before any network work ends the thread with a stop message.
				if (playlistStopped != null
						&& playlist.getPlayListId().equals(
								playlistStopped.getPlayListId())) {
					Log.e("download.run", "13");
					msg = handler.obtainMessage(0, DOWNLOAD_STOPPED_KEY);
					handler.sendMessage(msg);
					Log.e("test:",
							(playlistStopped == null)
									+ "||"
									+ !playlist.getPlayListId().equals(
											playlistStopped.getPlayListId()));
					Log.e("DOWNLOAD_STOPPED_KEY", "DOWNLOAD_STOPPED_KEY");
					return;
				}
				// MIN_PRIORITY + 1 = 2, low so the download yields to other work.
				setPriority(Thread.MIN_PRIORITY + 1);
				Log.e("download.run", "3");

				Log.e("streaming thread priority", "" + getPriority());

				msg = handler.obtainMessage(0, DOWNLOAD_START_KEY);
				handler.sendMessage(msg);
				Log.e("download.run", "3");

				URL url = new URL(track.getStreamUrl(MyCredentials,
						download_mobile));
				// create the new connection
				URLConnection url_con = url.openConnection();

				int length = url_con.getContentLength();

				Log.e("download.run", "4");
				// A missing or zero content length ends the thread as a failure, so that the handler
				// removes it from downloadQueue.
				if (length <= 0
						|| (playlistStopped != null && playlist
								.getPlayListId().equals(
										playlistStopped.getPlayListId()))) {
					// When only the stop marker applies, no message is sent; both stop methods
					// have already taken the thread out of the lists.
					if (length <= 0)
						handler.sendMessage(handler.obtainMessage(0, DOWNLOAD_FAILURE_KEY));
					return;
				}
				this.fileLength = length;
				InputStream is = url_con.getInputStream();

				// Fixed folder on external storage; mkdir creates only this last level.
				File downloadFolder = new File("/sdcard/Yala");

				if (!downloadFolder.exists()) {
					downloadFolder.mkdir();
				}

				Log.e("download.run", "5");
				Log.e("Track downloaded",
						PlaylistsManager.getInstance().isTrackDownloaded(track)
								+ "&&"
								+ new File(downloadFolder.getAbsolutePath()
										+ "/" + track.getTrackId() + ".yala")
										.exists());
				
				// An existing file at least as long as the reported length counts as complete. The
				// track is registered, its art fetched and "already downloaded" reported, all
				// without reading the stream.
				if (new File(downloadFolder.getAbsolutePath() + "/"
						+ track.getTrackId() + ".yala").exists() 
						&& new File(downloadFolder.getAbsolutePath() + "/"
								+ track.getTrackId() + ".yala").length() >= length) {
					PlaylistsManager.getInstance().addTrackToDownloads(track,
							playlist, BillingManager.getInstance()
									.isSponsored());
					downloadAlbumImage(track);
					msg = handler.obtainMessage(0, DOWNLOAD_AlREADY_DOWN);
					handler.sendMessage(msg);
					Log.e("download.run", "6");
					return;
				}

				FileOutputStream fos = new FileOutputStream(
						downloadFolder.getAbsolutePath() + "/"
								+ track.getTrackId() + ".yala");

				// the track is stored encrypted on disk
				CipherOutputStream fosCipher = new CipherOutputStream(fos,
						CipherCrypt.getInstance().getEcipher());

				int bufferSize = 1024 * 200;

				// create a buffer...
				byte[] buffer = new byte[bufferSize];
				// The first chunk is read before the loop so the first progress message already
				// carries a byte count.
				int len1 = is.read(buffer, 0, bufferSize);
				long lastRemainingUpdate = 0;

				downloadedBytes = len1;

				msg = handler.obtainMessage(0, DOWNLOAD_PROGRESS_KEY);
				handler.sendMessage(msg);
				Log.e("download.run", "7");
				// now, read through the input buffer and write the contents to
				// the file
				while (len1 > 0
						&& (playlistStopped == null || !playlist
								.getPlayListId().equals(
										playlistStopped.getPlayListId()))) {

					fosCipher.write(buffer, 0, len1);

					len1 = is.read(buffer, 0, bufferSize);
					downloadedBytes = downloadedBytes + len1;

					// Progress messages are throttled to one per second; lastRemainingUpdate
					// starts at 0, so the first pass always sends one.
					if (System.currentTimeMillis() - lastRemainingUpdate >= 1000) {
						lastRemainingUpdate = System.currentTimeMillis();

						msg = handler.obtainMessage(0, DOWNLOAD_PROGRESS_KEY);
						handler.sendMessage(msg);
					}
				}

				Log.e("download.run", "10");

				is.close();
				// Closing the cipher stream writes its final block and closes the underlying file
				// stream.
				fosCipher.close();

				// Add track to Downloaded tracks
				if (playlistStopped == null
						|| !playlist.getPlayListId().equals(
								playlistStopped.getPlayListId())) {
					PlaylistsManager.getInstance().addTrackToDownloads(track,
							playlist, BillingManager.getInstance()
									.isSponsored());
					downloadAlbumImage(track);
					msg = handler.obtainMessage(0, DOWNLOAD_FINISHED_KEY);
					handler.sendMessage(msg);
					Log.e("download.run", "11");

				} else {
					// Stopped mid-stream: the stop is reported, then the partial encrypted file is
					// deleted.
					try {
						msg = handler.obtainMessage(0, DOWNLOAD_STOPPED_KEY);
						handler.sendMessage(msg);

						// delete file
						File fileToBeDeleted  = new File(downloadFolder
								.getAbsolutePath()
								+ "/"
								+ track.getTrackId()
								+ ".yala");
						if(fileToBeDeleted .exists()){
							fileToBeDeleted .delete();
						}
						Log.e("download.run", "12");
					} catch (Exception e) {
					}

					return;
				}

			} catch (Exception e) {
				Log.e("download.run", "14");
				e.printStackTrace();
				Log.e("e:", e + "");
				msg = handler.obtainMessage(0, DOWNLOAD_FAILURE_KEY);
				handler.sendMessage(msg);

				Log.e("DOWNLOAD_FAILURE_KEY", "DOWNLOAD_FAILURE_KEY");

			}
		}

		public PlayList getPlayList() {
			return playlist;
		}

		public Track getTrack() {
			return track;
		}
		
		/**
		 * Uses the image cached in the database under the album id when present. Otherwise it
		 * fetches the photo, unless this playlist is stopped, re-encodes it as PNG (lossless, so
		 * 100 is only nominal) and saves it under the medium URL and album id. URL and I/O errors
		 * are only logged; other exceptions reach run()'s catch and become a failure.
		 */
		public void downloadAlbumImage(Track track) {

			try {
				BitmapDrawable d = getImageFromDataBase(track.getAlbumId());

				URL link = new URL(track.getMediumAlbumPhoto());
				if (largeImage) {
					Log.e("DownloadManager.image", "Large");
					// In large mode the large photo URL is used, with any "medium" in it replaced
					// by "large".
					link = new URL(track.getLargeAlbumPhoto().replaceAll(
							"medium", "large"));
				}

				if (d == null
						&& link != null
						&& (playlistStopped == null || !playlist
								.getPlayListId().equals(
										playlistStopped.getPlayListId()))) {
					InputStream is = (InputStream) link.getContent();

					if (is != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						Drawable drawable = Drawable.createFromStream(is, "src");
						if (drawable != null) {
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							DBManager.getInstance().saveImage(
									track.getMediumAlbumPhoto(),
									out.toByteArray(), track.getAlbumId());
							
						}
					}

				}
			} catch (MalformedURLException e) {
				Log.i(this.getClass().getSimpleName(),
						"fetchDrawable failed", e);
			} catch (IOException e) {
				Log.i(this.getClass().getSimpleName(),
						"fetchDrawable failed", e);
			}

		}

		/**
		 * Looks up stored bytes by album id and decodes them; no stored bytes gives null, which
		 * triggers a network fetch.
		 */
		private BitmapDrawable getImageFromDataBase(String idAlbum) {
			byte[] img = DBManager.getInstance().getImageByUrl(idAlbum);

			if (img != null) {

				Bitmap bitmap_orig = BitmapFactory.decodeByteArray(img, 0,
						img.length);
				return new BitmapDrawable(bitmap_orig);
			}
			return null;
		}
	}
}

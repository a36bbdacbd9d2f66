/*
 * Keeps the app's local SQLite store of genres, countries, web radios, play stats, playlists,
 * tracks, album images, search history, likes and users behind one shared DBManager instance.
 * Callers take getInstance, call initWithContext to build the DBHelper, then call open to get the
 * writable handle in db, which the data methods use directly. Track rows are keyed by track id
 * plus playlist id, playlist '0' holds the downloads list, and a state column plus a user column
 * record who downloaded what, so most track filters match on myLogin. Many statements, when they
 * throw, add missing columns with ALTER TABLE and retry once, and the database file can be copied
 * to private storage and back.
 */
package com.vallenix.artist.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Genre;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Pays;
import com.vallenix.artist.model.PlayList;
import com.vallenix.artist.model.Stat;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.User;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.WebRadio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Holds one database connection for the whole process through the static uniqueInstance; the
 * private constructor does no work, so nothing touches the database until initWithContext and then
 * open have been called, in that order.
 */
public class DBManager {
	/**
	 * File name given to DBHelper, looked up through getDatabasePath in cipherBaseFile, and hashed
	 * by getHash to name the private copy of the database.
	 */
	public static final String DATABASE_NAME = "artist.db";
	/**
	 * Schema version handed to DBHelper; the track order, video, duration and user columns and the
	 * playlist downloading and order columns are also added at run time by the addColumns methods
	 * when a statement using them fails.
	 */
	private static final int DATABASE_VERSION = 1; 
	private static final String IMAGE_TABLE = "image";
	public static final String KEY_IMAGE_ID = "id";
	public static final String KEY_IMAGE_IMG = "image";
	public static final String KEY_IMAGE_URL = "url";
	/**
	 * Static so that the static decipherBaseFile can reach it; it stays null until initWithContext
	 * runs, and getContext hands it to other code.
	 */
	private static Context context = null;
	/**
	 * Created by the first getInstance call and returned unchanged by every later call.
	 */
	private static DBManager uniqueInstance = null;
		
	/**
	 * Built by initWithContext; open calls it without a null check, so calling open before
	 * initWithContext throws a NullPointerException.
	 */
	private DBHelper dbHelper = null;
	/**
	 * Writable handle set by open, and also by the user lookups when they find it null; every
	 * query method reads it without a null check, so open must have run first.
	 */
	private SQLiteDatabase db;
	/**
	 * Login of the current user, written into the track user column on each track insert and
	 * matched in most track filters; it starts as an empty string until setMyLogin replaces it.
	 */
	private String myLogin = "";
	
	private DBManager() {
	}
	 
	/**
	 * Creates the single instance on the first call and returns that same object on each later
	 * call.
	 */
	public static DBManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new DBManager();
		}
		return uniqueInstance;
	}
	
	/**
	 * Returns the context stored by initWithContext, or null before that has run.
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Stores the context in the static field and builds a new DBHelper with the fixed name and
	 * version; the database itself is not opened here but in open.
	 */
	public void initWithContext(Context _context) {
		context = _context;
		dbHelper = new DBHelper(context, DATABASE_NAME,
				null, DATABASE_VERSION);
	}
	
	/**
	 * Changes whose rows later filters and inserts use; rows already written keep the login that
	 * was current when they were inserted.
	 */
	public void setMyLogin(String login){
		myLogin = login;
	}
	
	/**
	 * Gets the writable database only while db is still null, so repeated calls reuse the same
	 * handle; returning this lets a caller chain the next call.
	 */
	public DBManager open() throws SQLException {
		if (db == null)
			db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the handle held in db; the field keeps its reference to the closed object.
	 */
	public void close() {
		db.close();
	}
	
	/**
	 * Inserts one row per genre as id, name and slugant, with a plain INSERT; how a duplicate id
	 * behaves depends on the genre table's constraints, and any SQL error propagates and stops the
	 * loop at that entry.
	 */
	public void saveGenreList(ArrayList<Genre> genresList) {
		Genre genre;
		String sql;
		for (int i = 0; i < genresList.size(); i++) {
			genre = genresList.get(i);
			// Genres whose name is charki, pop or religious, compared without case, get no row;
			// the empty branch is what skips them.
			if (genre.getGenreName().equalsIgnoreCase("charki") || genre.getGenreName().equalsIgnoreCase("pop") || genre.getGenreName().equalsIgnoreCase("religious")) {
			} else {
				// The values are placed inside single quotes as text in positional order, so the
				// table's column order must be id, name, slugant.
				sql = "INSERT INTO " + DBHelper.GENRE_TABLE_KEY + " VALUES ('"
						+ genre.getGenreId() 
						+ "','" + genre.getGenreName() 
						+ "','" + genre.getSlugantName()
						+ "')";
				db.execSQL(sql);
				
			}
		}
	}
	
	/**
	 * Returns all genres sorted by name in SQL; an empty table gives an empty list.
	 */
	public ArrayList<Genre> getAllGenres() {
		ArrayList<Genre> result = new ArrayList<Genre>();
		String[] culumns = { DBHelper.ID_COLUMN_KEY, DBHelper.NAME_COLUMN_KEY, DBHelper.SLUGANT_COLUMN_KEY };
		Genre genre;
		// The cursor is read by position, so the culumns array must keep the order id, name,
		// slugant to match getString(0) to getString(2).
		Cursor cursor = db.query(DBHelper.GENRE_TABLE_KEY, culumns, null, null, null, null, DBHelper.NAME_COLUMN_KEY);
		while (cursor.moveToNext()) {
			genre = new Genre();
			genre.setGenreId(cursor.getString(0));
			genre.setGenreName(cursor.getString(1));
			genre.setSlugantName(cursor.getString(2));
			result.add(genre);
		}
		if(cursor != null) {
			cursor.close();	
		}
		return result;
	}

	/**
	 * Inserts id and title for each web radio, two quoted values in table column order; an SQL
	 * error propagates and the remaining entries are not written.
	 */
	public void saveWebRadiosList(ArrayList<WebRadio> webRadiosList) {
		WebRadio webRadio;
		String sql;
		for (int i = 0; i < webRadiosList.size(); i++) {
			webRadio = webRadiosList.get(i);
			sql = "INSERT INTO " + DBHelper.WEB_RADIO_TABLE_KEY + " VALUES ('"
					+ webRadio.getWebRadioId() + "','"
					+ webRadio.getWebRadioTitle() + "')";
			db.execSQL(sql);

		}
	}

	/**
	 * Reads every play stat, sorted by stored duration ascending, into Stat objects, with the
	 * duration read as an int.
	 */
	public ArrayList<Stat> getAllStats() {
		ArrayList<Stat> result = new ArrayList<Stat>();
		String[] culumns = {DBHelper.PLAYED_TRACK_ID_COLUMN_KEY,
				DBHelper.PLAYED_TRACK_DURATION_COLUMN_KEY};
		Stat stat;
		Cursor cursor = db.query(DBHelper.STATS_TABLE_KEY, culumns, null,
				null, null, null, DBHelper.PLAYED_TRACK_DURATION_COLUMN_KEY);
		while (cursor.moveToNext()) {
			stat = new Stat();
			stat.setPlayed_track_id(cursor.getString(0));
			stat.setPlayed_track_duration(cursor.getInt(1));
			result.add(stat);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Same pattern as saveGenreList for countries, without any name filter: id, name and slugant
	 * quoted in table column order.
	 */
	public void saveCountrisList(ArrayList<Pays> paysList) {
		Pays pays;
		String sql;
		for (int i = 0; i < paysList.size(); i++) {
			pays = paysList.get(i);
			sql = "INSERT INTO " + DBHelper.PAYS_TABLE_KEY + " VALUES ('"
					+ pays.getPaysId() + "','" + pays.getPaysName() + "','"
					+ pays.getSlugantName() + "')";
			db.execSQL(sql);

		}
	}

	/**
	 * Adds one stats row of track id and duration; the duration is written inside quotes, so the
	 * column's SQLite type affinity decides whether it is kept as a number or as text.
	 */
	public void saveStats(Stat stat) {
		String sql;
		sql = "INSERT INTO " + DBHelper.STATS_TABLE_KEY + " VALUES ('"
				+ stat.getPlayed_track_id() + "','"
				+ stat.getPlayed_track_duration() + "')";
		db.execSQL(sql);
	}

	/**
	 * Deletes every stats row matching both track id and duration, so identical stats rows are all
	 * removed together; any SQL error is ignored.
	 */
	public void removeStat(Stat stat) {

		try {

			String sql = "DELETE FROM " + DBHelper.STATS_TABLE_KEY
					+ " WHERE played_track_id='" + stat.getPlayed_track_id()
					+ "' AND played_track_duration='"
					+ stat.getPlayed_track_duration() + "'";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Puts a track into playlist '0' in a downloading state, or switches this user's existing row
	 * there from state 0. Returns true when a row was inserted or updated, and false when the
	 * existing row had another state or a query threw.
	 */
	public boolean addTrackToDownloadingList(Track track, boolean broughtBySponsors) {

		PlayList downloadingPlaylist = new PlayList();
		// '0' is the id used throughout this class for the downloads list; it is marked as
		// downloading before any track row is touched.
		downloadingPlaylist.setPlayListId("0");
		getInstance().setPlaylistIsDownloading(downloadingPlaylist, DBHelper.PLAYLIST_IS_DOWNLOADING);

		try {
			String[] culumns = { DBHelper.ID_COLUMN_KEY, DBHelper.OFFLINE_COLUMN_KEY };
			// Looks for this user's row of the track in playlist '0'; because of the user filter,
			// another user's row for the same track does not count and a second row gets inserted.
			Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, DBHelper.ID_COLUMN_KEY + "='"
					+ track.getTrackId()+ "' AND "
					 + DBHelper.PLAYLIST_ID_COLUMN_KEY
					 + "='0' AND "
					 + DBHelper.TRACK_USER
					 + "='"
					 + myLogin
					 + "'", null, null, null, DBHelper.NAME_COLUMN_KEY);
			// No row yet, so one is inserted: the state is DOWNLOADING_BY_SPONSORS when
			// broughtBySponsors is set and DOWNLOADING otherwise, the video flag and duration are
			// literals, and the text fields and login are bound arguments.
			if (!cursor.moveToNext()) {
				try
				{
				db.execSQL("INSERT INTO " + DBHelper.TRACK_TABLE_KEY + "("
						+ DBHelper.ID_COLUMN_KEY + "," 
						+ DBHelper.PLAYLIST_ID_COLUMN_KEY + "," 
						+ DBHelper.NAME_COLUMN_KEY + "," 
						+ DBHelper.ALBUM_ID_COLUMN_KEY + "," 
						+ DBHelper.ALBUM_NAME_COLUMN_KEY + ","
						+ DBHelper.ARTIST_ID_COLUMN_KEY + ","
						+ DBHelper.ARTIST_NAME_COLUMN_KEY + ","
						+ DBHelper.OFFLINE_COLUMN_KEY + ","
						+ DBHelper.TRACK_VIDEO + ","
						+ DBHelper.TRACK_DURATION + ","
						+ DBHelper.TRACK_USER
						+ ") "
						+ "VALUES (?,'0',?,?,?,?,?,"  + (broughtBySponsors ? DBHelper.DOWNLOADING_BY_SPONSORS: DBHelper.DOWNLOADING)
						+ ","   + (track.isVideo() ? "1": "0")
						+ ","   + track.getDuration()
						+ ",?)", new Object[] { track.getTrackId(), track.getTrackName(), track.getAlbumId(),
						track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin });
				}
				catch(Exception err)
				{
					try
					{
						// An insert that throws is followed by adding the track columns and one
						// more try of the same insert; a second failure is ignored and the method
						// still goes on to return true.
						addColumnsToTrackTable();
						db.execSQL("INSERT INTO " + DBHelper.TRACK_TABLE_KEY + "("
								+ DBHelper.ID_COLUMN_KEY + "," 
								+ DBHelper.PLAYLIST_ID_COLUMN_KEY + "," 
								+ DBHelper.NAME_COLUMN_KEY + "," 
								+ DBHelper.ALBUM_ID_COLUMN_KEY + "," 
								+ DBHelper.ALBUM_NAME_COLUMN_KEY + ","
								+ DBHelper.ARTIST_ID_COLUMN_KEY + ","
								+ DBHelper.ARTIST_NAME_COLUMN_KEY + ","
								+ DBHelper.OFFLINE_COLUMN_KEY + ","
								+ DBHelper.TRACK_VIDEO + ","
								+ DBHelper.TRACK_DURATION + ","
								+ DBHelper.TRACK_USER
								+ ") "
								+ "VALUES (?,'0',?,?,?,?,?,"  + (broughtBySponsors ? DBHelper.DOWNLOADING_BY_SPONSORS: DBHelper.DOWNLOADING)
								+ ","   + (track.isVideo() ? "1": "0")
								+ ","   + track.getDuration()
								+ ",?)", new Object[] { track.getTrackId(), track.getTrackName(), track.getAlbumId(),
								track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin });
					}
					catch(Exception e)
					{
					}
				}
				// Records the album image URL for the track before returning true, so the
				// downloads list can show the cover later.
				saveTrackImageUrl(track);
				if (cursor != null) {
					cursor.close();
				}
				return true;
			} else if (cursor != null){
				// Only a stored state of 0 is switched to the chosen downloading state; any other
				// state leaves the row alone and the code falls through to return false.
				if (cursor.getInt(1) == 0) {
					// This UPDATE matches on track id alone, so it changes the state of that
					// track's rows in every playlist and for every user.
					db.execSQL("UPDATE " + DBHelper.TRACK_TABLE_KEY
							+ " SET " + DBHelper.OFFLINE_COLUMN_KEY
							+ "="
							+ ( broughtBySponsors ? DBHelper.DOWNLOADING_BY_SPONSORS: DBHelper.DOWNLOADING )
							+ " WHERE " + DBHelper.ID_COLUMN_KEY + "='"
							+ track.getTrackId() + "' "
					);
					saveTrackImageUrl(track);
					if (cursor != null) {
						cursor.close();
					}
					return true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception err) {
			return false;
		}
		return false;
	}
	/**
	 * Adds an image row holding only the medium album photo URL, keyed by album id, when
	 * getImageByUrl finds no blob for the album; errors are ignored so the caller's result does
	 * not depend on it.
	 */
	void saveTrackImageUrl(Track track)
	{
		try {
			// getImageByUrl returns null both when no row exists and when the row's blob is null,
			// and saveImage then inserts only in the first case.
			if (getImageByUrl(track.getAlbumId())==null) {
				saveImage(track.getMediumAlbumPhoto(), null, track.getAlbumId());
			}
		}catch (Exception err) {}
	}
	
	/**
	 * Returns all countries sorted by name, read by position in the same way as getAllGenres.
	 */
	public ArrayList<Pays> getAllCountries() {
		ArrayList<Pays> result = new ArrayList<Pays>();
		String[] culumns = { DBHelper.ID_COLUMN_KEY, DBHelper.NAME_COLUMN_KEY,
				DBHelper.SLUGANT_COLUMN_KEY };
		Pays pays;
		Cursor cursor = db.query(DBHelper.PAYS_TABLE_KEY, culumns, null, null,
				null, null, DBHelper.NAME_COLUMN_KEY);
		while (cursor.moveToNext()) {
			pays = new Pays();
			pays.setPaysId(cursor.getString(0));
			pays.setPaysName(cursor.getString(1));
			pays.setSlugantName(cursor.getString(2));
			result.add(pays);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	
	/**
	 * Runs the CREATE for the user playlists table first and ignores any error from it, then saves
	 * each playlist; a failure on one playlist is logged and the others still go through.
	 */
	public void savePlaylists(ArrayList<PlayList> playlists, String creds) {
		try {
			db.execSQL(DBHelper.USER_PLAYLISTS_TABLE_CREATE);
		} catch (Exception e1) {
		}
		for (int i = 0; i < playlists.size(); i++) {
			try {
				savePlayList(playlists.get(i), creds);
			} catch (Exception err) {
				Log.e("ERROR", "ERROR SAVE PLAYLIST", err);
			}
		}
	}
	
	/**
	 * Deletes every playlist row, '0' included, but leaves track rows and the user playlist links
	 * in place.
	 */
	public void removeAllPlaylists() {
		db.execSQL("DELETE FROM " + DBHelper.PLAYLIST_TABLE_KEY );
	}
	
	/**
	 * Lists playlists, other than '0', that hold at least one offline track, then returns only
	 * those linked to creds in the user playlists table. If that second query throws, the
	 * unfiltered list is returned instead.
	 */
	public ArrayList<PlayList> getPlayLists(String creds, boolean showSparators) {
		ArrayList<PlayList> result = new ArrayList<PlayList>();
		String[] culumns = { DBHelper.ID_COLUMN_KEY, DBHelper.NAME_COLUMN_KEY };
		PlayList playlist;
		// The distinct query returns one row per id and name pair, so the same id can arrive twice
		// when its names differ; the loop below keeps only the first.
		Cursor cursor = db.query(true, DBHelper.PLAYLIST_TABLE_KEY, culumns, 
				DBHelper.ID_COLUMN_KEY+"<>'0'", null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			playlist = new PlayList();
			playlist.setPlayListId(cursor.getString(0));
			playlist.setPlayListName(cursor.getString(1));			
			// Tracks are loaded only to count them, and only tracks downloaded by this user or by
			// sponsors count, so a playlist with none of those is left out of the result.
			ArrayList<Track> playListTracks = loadOfflinePlayListTracks(playlist, showSparators);
			playlist.setTracksCount(playListTracks.size());
			if (playListTracks.size()>0) {
				boolean youHaveItemInThePlaylist = false;
				for (PlayList myList:result) {
					if (myList.getPlayListId().equalsIgnoreCase(playlist.getPlayListId())) {
						youHaveItemInThePlaylist = true;
						break;
					}
				}
				if (!youHaveItemInThePlaylist) {
					result.add(playlist);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		try {
			ArrayList<PlayList> userSavedPlaylists = new ArrayList<PlayList>();
			String[] culumns2 = {DBHelper.PLAYLIST_ID_COLUMN_KEY};
			// For each playlist id linked to creds, the matching entries are moved out of result
			// into userSavedPlaylists, which is the list returned.
			Cursor cursor2 = db.query(true,
					DBHelper.USER_PLAYLISTS_TABLE_KEY,
					culumns2,
					DBHelper.USER_CREDENTIALS_COLUMN_KEY + "='" + creds + "'",
					null, null, null, null, null);
			while (cursor2.moveToNext()) {
				for (int i=0; i<result.size(); i++) {
					if (result.get(i).getPlayListId().equalsIgnoreCase(cursor2.getString(0))) {
						userSavedPlaylists.add(result.remove(i));						
					}
				}
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			
			// Playlists not linked to creds are not returned, even though they passed the first
			// filter.
			return userSavedPlaylists;
		} catch(Exception err) {
			// When the link query throws, the method tries to create the user playlists table,
			// ignores any error from that, and returns the unfiltered result.
			err.printStackTrace();
			try {
				db.execSQL(DBHelper.USER_PLAYLISTS_TABLE_CREATE);
			} catch (Exception e) {
			}
		}
		
		return result;
	}
	
	/**
	 * Returns every playlist row, '0' included, with the tracks count as stored in the table
	 * rather than a live count of track rows.
	 */
	public ArrayList<PlayList> getAllPlayLists() {
		ArrayList<PlayList> result = new ArrayList<PlayList>();
		String[] culumns = { DBHelper.ID_COLUMN_KEY, DBHelper.NAME_COLUMN_KEY, DBHelper.TRACKS_COUNT_COLUMN_KEY };
		PlayList playlist;
		Cursor cursor = db.query(true, DBHelper.PLAYLIST_TABLE_KEY, culumns, null, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			playlist = new PlayList();
			playlist.setPlayListId(cursor.getString(0));
			playlist.setPlayListName(cursor.getString(1));
			playlist.setTracksCount(cursor.getInt(2));
			result.add(playlist);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Loads every track row of one playlist in name order, whatever its state or user. With
	 * showSparators false, a state above DOWNLOADING is lowered by DOWNLOADING, so a stored
	 * DOWNLOADING plus k comes back as k.
	 */
	public ArrayList<Track> loadPlayListTracks(PlayList playlist, boolean showSparators) {
		ArrayList<Track> result = new ArrayList<Track>();
		String[] culumns = { 
				DBHelper.ID_COLUMN_KEY, 
				DBHelper.NAME_COLUMN_KEY,
				DBHelper.ALBUM_ID_COLUMN_KEY, 
				DBHelper.ALBUM_NAME_COLUMN_KEY,
				DBHelper.ARTIST_ID_COLUMN_KEY, 
				DBHelper.ARTIST_NAME_COLUMN_KEY,
				DBHelper.TRACK_VIDEO,
				DBHelper.TRACK_DURATION,
                DBHelper.TRACK_USER,
                DBHelper.OFFLINE_COLUMN_KEY };
		Track track;
		Cursor cursor = null;
		try
		{
			// The selected columns include the ones added later, so on a database without them the
			// query throws; the catch adds them and queries again, and if that fails too cursor
			// stays null and an empty list is returned.
			cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns,
					"playlist_id='"
							+ playlist.getPlayListId() + "'", null,
					null, null, DBHelper.NAME_COLUMN_KEY);			
		}
		catch(Exception err)
		{
			try
			{
				addColumnsToTrackTable();
				cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns,
						"playlist_id='"
								+ playlist.getPlayListId() + "'", null,
						null, null, DBHelper.NAME_COLUMN_KEY);							
			}
			catch (Exception e)
			{
			}
		}
		while (cursor!=null && cursor.moveToNext()) {
			track = new Track();
			track.setTrackId(cursor.getString(0));
			track.setTrackName(cursor.getString(1));
			track.setAlbumId(cursor.getString(2));
			track.setAlbumName(cursor.getString(3));
			track.setArtistId(cursor.getString(4));
			track.setArtistName(cursor.getString(5));
			// Column 6 is the video flag, stored as 1 for video; column 8, the user, is selected
			// but not read, and column 9 holds the state.
			track.setVideo( cursor.getInt(6)==1 );
			track.setDuration(cursor.getInt(7));
			track.setOffline(cursor.getInt(9));
			if (!showSparators && track.getOffline()>DBHelper.DOWNLOADING) {
				track.setOffline(track.getOffline()-DBHelper.DOWNLOADING);
			}
			result.add(track);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Like loadPlayListTracks, but keeps only rows downloaded by this user or downloaded by
	 * sponsors for any user; getPlayLists uses its size as the playlist's track count.
	 */
	public ArrayList<Track> loadOfflinePlayListTracks(PlayList playlist, boolean showSparators) {
		ArrayList<Track> result = new ArrayList<Track>();
		String[] culumns = { 
				DBHelper.ID_COLUMN_KEY, 
				DBHelper.NAME_COLUMN_KEY,
				DBHelper.ALBUM_ID_COLUMN_KEY, 
				DBHelper.ALBUM_NAME_COLUMN_KEY,
				DBHelper.ARTIST_ID_COLUMN_KEY, 
				DBHelper.ARTIST_NAME_COLUMN_KEY,
				DBHelper.TRACK_VIDEO,
				DBHelper.TRACK_DURATION,
                DBHelper.TRACK_USER,
                DBHelper.OFFLINE_COLUMN_KEY };
		Track track;
		Cursor cursor = null;
		try
		{
			// The filter reads: playlist matches, and either the state is DOWNLOADED with this
			// user or the state is DOWNLOADED_BY_SPONSORS whatever the user.
			cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns,
					"playlist_id='"
							+ playlist.getPlayListId() + "' AND ("
							+ "("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "
							+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS+")", null,
					null, null, DBHelper.NAME_COLUMN_KEY);			
		}
		catch(Exception err)
		{
			try
			{
				addColumnsToTrackTable();
				cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns,
						"playlist_id='"
								+ playlist.getPlayListId() + "' AND ("
								+ "("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "
						+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS+")", null,
						null, null, DBHelper.NAME_COLUMN_KEY);							
			}
			catch (Exception e)
			{
			}
		}
		while (cursor!=null && cursor.moveToNext()) {
			track = new Track();
			track.setTrackId(cursor.getString(0));
			track.setTrackName(cursor.getString(1));
			track.setAlbumId(cursor.getString(2));
			track.setAlbumName(cursor.getString(3));
			track.setArtistId(cursor.getString(4));
			track.setArtistName(cursor.getString(5));
			track.setVideo( cursor.getInt(6)==1 );
			track.setDuration(cursor.getInt(7));
			track.setOffline(cursor.getInt(9));
			if (!showSparators && track.getOffline()>DBHelper.DOWNLOADING) {
				track.setOffline(track.getOffline()-DBHelper.DOWNLOADING);
			}
			result.add(track);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}


	/**
	 * Builds the downloads list for playlist '0': it copies in tracks downloaded elsewhere, reads
	 * playlist '0', adds in-progress downloads only when isConnected is true, fills image URLs
	 * from the image table, and finally moves sponsored entries behind the user's own.
	 */
	public ArrayList<Track> loadDownloadingTracks(boolean isConnected, boolean showSparators) {

        Log.e("showSparators", ""+showSparators);

        // copy tracks downloaded in other playlists into the downloads list (playlist 0)
        {
            String[] culumns0 = { DBHelper.ID_COLUMN_KEY,
                    DBHelper.NAME_COLUMN_KEY,
                    DBHelper.ALBUM_ID_COLUMN_KEY,
                    DBHelper.ALBUM_NAME_COLUMN_KEY,
                    DBHelper.ARTIST_ID_COLUMN_KEY,
                    DBHelper.ARTIST_NAME_COLUMN_KEY,
                    DBHelper.TRACK_VIDEO,
                    DBHelper.TRACK_DURATION,
                    DBHelper.TRACK_USER,
                    };
            // Grouped by id so each track id gives one source row even when several playlists hold
            // it; the filter is the one in loadOfflinePlayListTracks but for every playlist except
            // '0'.
            Cursor cursor0 = db.query(DBHelper.TRACK_TABLE_KEY, culumns0,
                    DBHelper.PLAYLIST_ID_COLUMN_KEY + "<>'0' AND ("
                            + "("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "
                            +DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS+")",
                    null, DBHelper.ID_COLUMN_KEY, null, null);
            while (cursor0.moveToNext())
            {
                String[] culumns1= { DBHelper.ID_COLUMN_KEY };
                // Checks whether playlist '0' already has a row for this id; the copy is inserted
                // only when it has none, so running this again adds no duplicates.
                Cursor cursor1 = db.query(DBHelper.TRACK_TABLE_KEY, culumns1,
                        DBHelper.PLAYLIST_ID_COLUMN_KEY +"='0' AND "+ DBHelper.ID_COLUMN_KEY+"='"+ cursor0.getString(0)+"'",
                        null, DBHelper.ID_COLUMN_KEY, null, DBHelper.NAME_COLUMN_KEY);
                Log.e("cursor1.getCount()", ""+cursor1.getCount());
                if (cursor1.moveToNext()==false)
                {
                    try
                    {
                        // The copy is always stored as DOWNLOADED, even when the source row was
                        // DOWNLOADED_BY_SPONSORS, and carries the current myLogin as its user.
                        String sql = "INSERT INTO "+DBHelper.TRACK_TABLE_KEY+"("+
                                DBHelper.ID_COLUMN_KEY +","
                                +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
                                +DBHelper.NAME_COLUMN_KEY+","
                                +DBHelper.ALBUM_ID_COLUMN_KEY+","
                                +DBHelper.ALBUM_NAME_COLUMN_KEY+","
                                +DBHelper.ARTIST_ID_COLUMN_KEY+","
                                +DBHelper.ARTIST_NAME_COLUMN_KEY+","
                                +DBHelper.OFFLINE_COLUMN_KEY+","
                                +DBHelper.TRACK_VIDEO+","
                                +DBHelper.TRACK_DURATION+","
                                +DBHelper.TRACK_USER
                                +") VALUES "
                                +"(?,'0',?,?,?,?,?,"
                                + DBHelper.DOWNLOADED
                                +",?,?,?)";

                        // Nine arguments fill nine placeholders: id, name, album id and name,
                        // artist id and name, then video flag and duration read as strings from
                        // columns 6 and 7, then the login.
                        db.execSQL(sql, new Object[] { cursor0.getString(0), cursor0.getString(1), cursor0.getString(2),
                                cursor0.getString(3), cursor0.getString(4), cursor0.getString(5), cursor0.getString(6),
                                cursor0.getString(7), myLogin });

                    }
                    catch (Exception e)
                    {
                        Log.e("e",""+e);
                    }
                }
                if (cursor1!=null)
                {
                    cursor1.close();
                }
            }
            if (cursor0 != null) {
                cursor0.close();
            }

        }

		ArrayList<Track> result = new ArrayList<Track>();
		String[] culumns = { DBHelper.ID_COLUMN_KEY,
				DBHelper.NAME_COLUMN_KEY, DBHelper.ALBUM_ID_COLUMN_KEY,
				DBHelper.ALBUM_NAME_COLUMN_KEY, DBHelper.ARTIST_ID_COLUMN_KEY,
				DBHelper.ARTIST_NAME_COLUMN_KEY, DBHelper.TRACK_VIDEO,
				DBHelper.TRACK_DURATION,
				DBHelper.TRACK_USER,
				DBHelper.OFFLINE_COLUMN_KEY,
				};

		Cursor cursor = null;
		
		// Since AND binds tighter than OR, the full text reads: (downloaded by me or by sponsors)
		// AND in '0', OR (downloading by me or by sponsors) AND in '0'; the second half is
		// appended only when connected.
		String whereCause = "("
				            + "("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "
				            + DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS+")"
				            + " AND " 
				            + DBHelper.PLAYLIST_ID_COLUMN_KEY+"='0' ";
		if (isConnected) {
			whereCause = whereCause 
					+ "OR (("
					+ "("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADING+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "
					+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADING_BY_SPONSORS+") AND " 
					+DBHelper.PLAYLIST_ID_COLUMN_KEY+"='0')";
		}
		try
		{
			// Grouped by id so each track appears once, ordered by state descending, then by
			// stored track order, then newest row first; the retry after adding columns sorts by
			// name instead.
			cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
					whereCause, null, DBHelper.ID_COLUMN_KEY, null,
					DBHelper.OFFLINE_COLUMN_KEY+" DESC, "+DBHelper.TRACK_ORDER+", rowid DESC");
		}
		catch(Exception err)
		{
			try
			{
				addColumnsToTrackTable();
				cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
						whereCause, null, DBHelper.ID_COLUMN_KEY, null,
						DBHelper.NAME_COLUMN_KEY);				
			}
			catch(Exception e)
			{
				
			}
		}
		
		
		Track track = null;
		// The loop stops at once when both queries failed and cursor is null, giving an empty
		// list.
		while (cursor!=null && cursor.moveToNext()) {
			track = new Track();
			track.setTrackId(cursor.getString(0));
			track.setTrackName(cursor.getString(1));
			track.setAlbumId(cursor.getString(2));
			track.setAlbumName(cursor.getString(3));
			track.setArtistId(cursor.getString(4));
			track.setArtistName(cursor.getString(5));
			track.setVideo(cursor.getInt(6)==1);
			track.setDuration(cursor.getInt(7));
			track.setOffline(cursor.getInt(9));
			if (!showSparators && track.getOffline()>DBHelper.DOWNLOADING) {
				track.setOffline(track.getOffline()-DBHelper.DOWNLOADING);
			}
Log.e("track.getOffline", ""+track.getOffline());
			result.add(track);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		// Each track gets the album image URL from the image table for all three photo sizes; a
		// missing image row sets them to null, and a lookup error leaves them as they were.
		for(Track trk:result)
		{
			try
			{
				String imgURL = getImageUrlByAlbumId(trk.getAlbumId());
				trk.setThumbAlbumPhoto(imgURL);
				trk.setMediumAlbumPhoto(imgURL);
				trk.setLargeAlbumPhoto(imgURL);
			}catch(Exception err){}
		}
		
		// move sponsored tracks after the user's own tracks
		if (!showSparators && !result.isEmpty()) {
			
			// The rotation is considered only when the first entry is sponsored and some entry is
			// DOWNLOADED or DOWNLOADING; for example [S1, S2, U1] becomes [U1, S1, S2].
			boolean containBroughBySponorsAndOthers = false;
			if (result.get(0).getOffline()==DBHelper.DOWNLOADING_BY_SPONSORS || result.get(0).getOffline()==DBHelper.DOWNLOADED_BY_SPONSORS) {
				for(Track myTrack:result) {
					if ( myTrack.getOffline()==DBHelper.DOWNLOADED || myTrack.getOffline()==DBHelper.DOWNLOADING) {
						containBroughBySponorsAndOthers = true;
					}
				}
			}
			if (containBroughBySponorsAndOthers) {
				// Moves sponsored entries from the front to the end one at a time, keeping their
				// relative order, and stops at the first non-sponsored head; the loop relies on
				// the track found by the check above to stop.
				while (result.get(0).getOffline()==DBHelper.DOWNLOADING_BY_SPONSORS || result.get(0).getOffline()==DBHelper.DOWNLOADED_BY_SPONSORS) {
					Track myTrk = result.remove(0);
					result.add(myTrk);
				}
			}
		}
		return result;
	}

	/**
	 * Counts the tracks loadDownloadingTracks would show, with the same filter but without its
	 * copy step or image lookup, and makes sure a playlist '0' row exists when the count is above
	 * zero.
	 */
	public int getDownloadingTracksSize(boolean isConnected) {
		String[] culumns = { DBHelper.ID_COLUMN_KEY,
				DBHelper.NAME_COLUMN_KEY, DBHelper.ALBUM_ID_COLUMN_KEY,
				DBHelper.ALBUM_NAME_COLUMN_KEY, DBHelper.ARTIST_ID_COLUMN_KEY,
				DBHelper.ARTIST_NAME_COLUMN_KEY, DBHelper.TRACK_VIDEO,
				DBHelper.TRACK_DURATION,
				DBHelper.TRACK_USER,
				};
		Cursor cursor = null;
		
		String whereCause = "("
				            + "("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "
				            + DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS+")"
				            + " AND " 
				            + DBHelper.PLAYLIST_ID_COLUMN_KEY+"='0' ";
		if (isConnected) {
			whereCause = whereCause 
					+ "OR (("
					+ "("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADING+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "
					+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADING_BY_SPONSORS+") AND " 
					+DBHelper.PLAYLIST_ID_COLUMN_KEY+"='0')";
		}
		try
		{
			cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
					whereCause, null, DBHelper.ID_COLUMN_KEY, null,
					DBHelper.NAME_COLUMN_KEY);
		}
		catch(Exception err)
		{
			try
			{
				addColumnsToTrackTable();
				cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
						whereCause, null, DBHelper.ID_COLUMN_KEY, null,
						DBHelper.NAME_COLUMN_KEY);							
			}
			catch (Exception e)
			{
			}
		}
		// The count comes from getCount on the grouped cursor, so each track id counts once; when
		// both queries failed, cursor is null and the count stays 0.
		int downloadingNumber = 0;
		if (cursor != null) {
			downloadingNumber=cursor.getCount();
		}
		
		if (cursor != null) {
			cursor.close();
		}

		// Only when there is something to show: a playlist '0' row named downloads is inserted
		// with the current count if none exists; an existing row keeps its stored count.
		if (downloadingNumber>0)
		{
			try
			{
				String[] culumns0 ={ DBHelper.ID_COLUMN_KEY};
				cursor = db.query(DBHelper.PLAYLIST_TABLE_KEY, culumns0,
			            DBHelper.ID_COLUMN_KEY +"='0' ",
			            null, null, null, null);
				if (cursor==null || cursor.moveToFirst()==false){
					
					String sql = "INSERT INTO "+DBHelper.PLAYLIST_TABLE_KEY+"("+
		                    DBHelper.ID_COLUMN_KEY +","
		                    +DBHelper.NAME_COLUMN_KEY+","
		                    +DBHelper.TRACKS_COUNT_COLUMN_KEY
		                    +") VALUES "
		                    +"('0','downloads', "+downloadingNumber
		                    +")";

					db.execSQL(sql);
				}
			}catch (Exception e){}
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return downloadingNumber;
	}
	
	/**
	 * Deletes the playlist's track rows and its playlist row, then removes each track's media file
	 * when no other playlist holds it in a state other than NOT_DOWNLOADED. Errors from the two
	 * deletes propagate; otherwise true is returned.
	 */
	public boolean removePlayList(PlayList playlist) {
		
		String sql = "DELETE FROM " + DBHelper.TRACK_TABLE_KEY
				+ " WHERE playlist_id='"
				+ playlist.getPlayListId() + "'";

		db.execSQL(sql);

		sql = "DELETE FROM " + DBHelper.PLAYLIST_TABLE_KEY
		+ " WHERE id='"
		+ playlist.getPlayListId() + "'";
		db.execSQL(sql);
		
		String[] culumns={DBHelper.ID_COLUMN_KEY};
		
		// Tracks come from the PlayList object, not from the database, so a playlist whose tracks
		// were never loaded removes no files.
		if(playlist.getTracks()!=null){
			for(Track track:playlist.getTracks()){
				try {
				// The rows of this playlist were already deleted above, so only rows in other
				// playlists are found here; a track still held elsewhere keeps its file.
				Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
						DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"' AND playlist_id <> '"+playlist.getPlayListId()+"' AND "+DBHelper.OFFLINE_COLUMN_KEY + "<>"+DBHelper.NOT_DOWNLOADED,
						null, null, null, DBHelper.NAME_COLUMN_KEY);
				if (!cursor.moveToNext()) {
					deleteTrackFromSdCard(track.getTrackId());
				}
				if (cursor != null) {
					cursor.close();
				}

				}catch(Exception err){}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Inserts the playlist or renames the existing row with the same id; the tracks count is
	 * written only on insert, so a rename keeps the stored count. Then it links the playlist id to
	 * creds unless some link for that id already exists, whatever its credentials.
	 */
	public boolean savePlayList(PlayList playlist, String creds) {
		String[] culumns = { DBHelper.ID_COLUMN_KEY,
				DBHelper.NAME_COLUMN_KEY, DBHelper.TRACKS_COUNT_COLUMN_KEY };
		Cursor cursor = db.query(true, DBHelper.PLAYLIST_TABLE_KEY, culumns,
				DBHelper.ID_COLUMN_KEY + "='"
						+ playlist.getPlayListId() + "'", null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			db.execSQL( "UPDATE " + DBHelper.PLAYLIST_TABLE_KEY
					+ " SET " + DBHelper.NAME_COLUMN_KEY
					+ "=?"
					+ " WHERE " + DBHelper.ID_COLUMN_KEY + "='"
					+ playlist.getPlayListId() + "'", new Object[] { playlist.getPlayListName() } );
		} else {
			// A new row takes the name as a bound argument and the tracks count as a literal
			// number.
			db.execSQL("INSERT INTO " + DBHelper.PLAYLIST_TABLE_KEY
					+ "(" + DBHelper.ID_COLUMN_KEY + ","
					+ DBHelper.NAME_COLUMN_KEY + ","
					+ DBHelper.TRACKS_COUNT_COLUMN_KEY
					+ ") VALUES ('" + playlist.getPlayListId()
					+ "',?, " + playlist.getTracksCount() + ")", new Object[] { playlist.getPlayListName() });
		}
		if (cursor != null) {
			cursor.close();
		}
		// Link errors are printed and ignored, so the method returns true even when no link was
		// written.
		try {
			String[] culumns2 = {DBHelper.PLAYLIST_ID_COLUMN_KEY};
			Cursor cursor2 = db.query(true,
					DBHelper.USER_PLAYLISTS_TABLE_KEY,
					culumns2,
					DBHelper.PLAYLIST_ID_COLUMN_KEY + "='"
							+ playlist.getPlayListId() + "'", null, null, null,
					null, null);
			if (!cursor2.moveToNext()) {
				db.execSQL("INSERT INTO "+DBHelper.USER_PLAYLISTS_TABLE_KEY+" "+
						"VALUES ('" + creds + "','" + playlist.getPlayListId() + "')");
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return true;
	}

	/**
	 * Adds each track through addTrackToPlayList in list order; a null list adds nothing, and true
	 * is returned either way.
	 */
	public boolean addTracksToPlayList(PlayList playlist, ArrayList<Track> tracksList) 
	{
		Track track;
		if(tracksList!=null){
			for (int i = 0; i < tracksList.size(); i++) {
				track = tracksList.get(i);
				addTrackToPlayList(playlist, track);
			}
			return true;
		}
		return true;
	}

	/**
	 * Adds the track to the playlist unless a row for that id and playlist already exists. The new
	 * row copies the state of another row for the same track id, so a track downloaded elsewhere
	 * shows as downloaded here too; with no other row the state is 0.
	 */
	public boolean addTrackToPlayList(PlayList playlist, Track track) {
		
		String[] culumns = {DBHelper.ID_COLUMN_KEY};
		Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
				DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"' AND "+DBHelper.PLAYLIST_ID_COLUMN_KEY+"='"+playlist.getPlayListId()+"'",
				null, null, null, DBHelper.NAME_COLUMN_KEY);
		if (!cursor.moveToNext()) {		
			int offlineStatus = 0;
			try
			{
			// No ordering is given, so when several rows exist for the track, the state copied is
			// from whichever row SQLite returns first.
			String[] culumns2 = {DBHelper.OFFLINE_COLUMN_KEY};
			Cursor cursor2 = db.query(DBHelper.TRACK_TABLE_KEY, culumns2, 
					DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"'",
					null, null, null, null);
			if (cursor2.moveToNext()) {					
				offlineStatus = cursor2.getInt(0);
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			}catch (Exception e) {}
			try
			{
			// The text fields, the playlist id and the login are bound; state, video flag and
			// duration are literals. On failure the track columns are added and the same insert is
			// tried once more.
			db.execSQL("INSERT INTO "+DBHelper.TRACK_TABLE_KEY+"("+
	                            DBHelper.ID_COLUMN_KEY +","
	                            +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
	                            +DBHelper.NAME_COLUMN_KEY+","
	                            +DBHelper.ALBUM_ID_COLUMN_KEY+","
	                            +DBHelper.ALBUM_NAME_COLUMN_KEY+","
	                            +DBHelper.ARTIST_ID_COLUMN_KEY+","
	                            +DBHelper.ARTIST_NAME_COLUMN_KEY+","
	                            +DBHelper.OFFLINE_COLUMN_KEY+","
	                            +DBHelper.TRACK_VIDEO+","
	                            +DBHelper.TRACK_DURATION+","
	                            +DBHelper.TRACK_USER
	                            +") "
	                            +"VALUES (?,?,?,?,?,?,?," + offlineStatus
	                            		+"," + ( track.isVideo() ?1:0)
	                            		+","+track.getDuration()
	                            		+",?)", new Object[] { track.getTrackId(), playlist.getPlayListId(), track.getTrackName(),
	                            		track.getAlbumId(), track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin });
			}
			catch(Exception err)
			{
				try
				{
					addColumnsToTrackTable();
					db.execSQL("INSERT INTO "+DBHelper.TRACK_TABLE_KEY+"("+
			                            DBHelper.ID_COLUMN_KEY +","
			                            +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
			                            +DBHelper.NAME_COLUMN_KEY+","
			                            +DBHelper.ALBUM_ID_COLUMN_KEY+","
			                            +DBHelper.ALBUM_NAME_COLUMN_KEY+","
			                            +DBHelper.ARTIST_ID_COLUMN_KEY+","
			                            +DBHelper.ARTIST_NAME_COLUMN_KEY+","
			                            +DBHelper.OFFLINE_COLUMN_KEY+","
		                            +DBHelper.TRACK_VIDEO+","
	                            +DBHelper.TRACK_DURATION+","
                                +DBHelper.TRACK_USER
			                            +") "
			                            +"VALUES (?,?,?,?,?,?,?," + offlineStatus
	                            				+"," + ( track.isVideo() ?1:0)
	                            	            +","+track.getDuration()
	                            	            +",?)", new Object[] { track.getTrackId(), playlist.getPlayListId(), track.getTrackName(),
			                            		track.getAlbumId(), track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin });
				}
				catch (Exception e)
				{
				}

			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return true;
	}
	
	/**
	 * Deletes only the row for this track in this playlist; rows in other playlists and the media
	 * file stay.
	 */
	public boolean removeTrackFromPlaylist(PlayList playlist,Track track)
	{
		String sql = "DELETE FROM " + DBHelper.TRACK_TABLE_KEY
				+ " WHERE playlist_id='"
				+ playlist.getPlayListId() + "' AND id='"
				+ track.getTrackId() + "'";

		db.execSQL(sql);
		return true;
	}

	/**
	 * Brings a playlist's stored tracks in line with newTracks: stored tracks absent from
	 * newTracks are removed, missing ones are added, then duration and video flag are refreshed on
	 * every row of each new track id.
	 */
	public void updatePlayListTracks(PlayList playlist,
			ArrayList<Track> newTracks, boolean showSparators) {
		// oldTracks is read once before any change and serves both loops, each of which compares
		// every pair; for 30 stored and 40 new tracks that is up to 1,200 id checks per loop.
		ArrayList<Track> oldTracks = loadPlayListTracks(playlist, showSparators);
		for (int i = 0; i < oldTracks.size(); i++) {
			boolean found = false;
			Track oldTrack = oldTracks.get(i);
			for (int j = 0; j < newTracks.size(); j++) {
				Track newTrack = newTracks.get(j);
				if (oldTrack.getTrackId().equalsIgnoreCase(newTrack.getTrackId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				removeTrackFromPlaylist(playlist,oldTrack);
			}
		}
		for (int i = 0; i < newTracks.size(); i++) {
			boolean found = false;
			Track newTrack = newTracks.get(i);
			for (int j = 0; j < oldTracks.size(); j++) {
				Track oldTrack = oldTracks.get(j);
				if (newTrack.getTrackId().equals(oldTrack.getTrackId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				addTrackToPlayList(playlist, newTrack);
			}
		}
		Log.e("for(Track track:newTracks){", ""+newTracks.size());

		for (Track track : newTracks) {
			String[] culumns = {DBHelper.ID_COLUMN_KEY};
			Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
					DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"' ",
					null, null, null, null);
			// Only ids that already have rows are updated; the UPDATE has no playlist filter, so
			// every row for the id in any playlist gets the new duration and video flag.
			if (cursor.getCount()>0) 
			{
				String sql = "UPDATE "+DBHelper.TRACK_TABLE_KEY
						+" SET "
						+DBHelper.TRACK_DURATION+"="+track.getDuration()
						+","+DBHelper.TRACK_VIDEO+"="+(track.isVideo() ? 1:0)
						+"  WHERE "+DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"'";	
						
				
               db.execSQL(sql);               
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.e("fin for", "");
	}

	/**
	 * Upserts a search keyed on the exact query text: an existing row gets the new result count
	 * and the current time in milliseconds, while a new row is inserted as query, count, time in
	 * table column order.
	 */
	public void addNewSearchQuery(String query, int numberOfResults) {
		String[] culumns = { DBHelper.QUERY_COLUMN_KEY };
		// The query text is bound here and in both writes, so any characters in it are stored as
		// they are.
		Cursor cursor = db.query(DBHelper.LAST_SEARCH_TABLE_KEY, culumns,
				DBHelper.QUERY_COLUMN_KEY + "=?", new String[] { query }, null,
				null, DBHelper.QUERY_COLUMN_KEY);
		if (cursor.moveToNext()) {
			db.execSQL( "UPDATE " + DBHelper.LAST_SEARCH_TABLE_KEY
					+ " SET " + DBHelper.QUERY_RESULTS_COUNT_KEY
					+ "=" + numberOfResults
					+ ", "
					+ DBHelper.QUERY_DATE_KEY
					+ "=" + System.currentTimeMillis()
					+ " WHERE "
					+ DBHelper.QUERY_COLUMN_KEY
					+ "=?", new Object[] { query } );
				
		} else {
			db.execSQL("INSERT INTO " + DBHelper.LAST_SEARCH_TABLE_KEY
					+ " VALUES (?," + numberOfResults
					+ "," + System.currentTimeMillis() + ")", new Object[] { query });
		}
		if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * Returns query to result count for every stored search; the SQL sorts by date ascending, but
	 * a HashMap keeps no order, so callers receive the entries in hash order.
	 */
	public Map<String, Long> getLastSearchQueries() {
		Map<String, Long> result = new HashMap<String, Long>();
		String[] culumns = { DBHelper.QUERY_COLUMN_KEY,
				DBHelper.QUERY_RESULTS_COUNT_KEY };
		Cursor cursor = db.query(DBHelper.LAST_SEARCH_TABLE_KEY, culumns, null,
				null, null, null, DBHelper.QUERY_DATE_KEY);
		while (cursor.moveToNext()) {
			String query = cursor.getString(0);
			Long resultsCount = cursor.getLong(1);
			result.put(query, resultsCount);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Records a finished download. With no matching row (any user's row counts when
	 * broughtBySponsors is set, otherwise only this user's) it inserts one row in playList and one
	 * in playlist '0'; otherwise it sets this user's rows to the downloaded state and adds a '0'
	 * row if missing.
	 */
	public void addTrackToDownloadedTracksList(Track track, PlayList playList, boolean broughtBySponsors) {
		String[] culumns = { DBHelper.ID_COLUMN_KEY };
		Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns,
				DBHelper.ID_COLUMN_KEY + "='" + track.getTrackId()
				+ "' "
				+(broughtBySponsors? "":
				"AND "
				+DBHelper.TRACK_USER+"='"+myLogin+"'" )
				, null, null, null, DBHelper.NAME_COLUMN_KEY);
		// A count below 1 means no row matched, so both inserts run.
		if (cursor.getCount() < 1) {
			
			try
			{
				db.execSQL("INSERT INTO "+DBHelper.TRACK_TABLE_KEY+"("+
		                            DBHelper.ID_COLUMN_KEY +","
		                            +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
		                            +DBHelper.NAME_COLUMN_KEY+","
		                            +DBHelper.ALBUM_ID_COLUMN_KEY+","
		                            +DBHelper.ALBUM_NAME_COLUMN_KEY+","
		                            +DBHelper.ARTIST_ID_COLUMN_KEY+","
		                            +DBHelper.ARTIST_NAME_COLUMN_KEY+","
		                            +DBHelper.OFFLINE_COLUMN_KEY+","
		                            +DBHelper.TRACK_VIDEO+","
		                            +DBHelper.TRACK_DURATION+","
		                            +DBHelper.TRACK_USER
		                            +") "
		                            +"VALUES (?,?,?,?,?,?,?,"
		                            +(broughtBySponsors ? DBHelper.DOWNLOADED_BY_SPONSORS: DBHelper.DOWNLOADED)
		                            + "," + ( track.isVideo() ?1:0)
		                            + ","+track.getDuration()
		                            + ",?)", new Object[] { track.getTrackId(), playList.getPlayListId(), track.getTrackName(), track.getAlbumId(),
		                            track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin }
		                            );
				// The second insert puts the same track into playlist '0' so the downloads list
				// shows it.
				db.execSQL("INSERT INTO "+DBHelper.TRACK_TABLE_KEY+"("+
                        DBHelper.ID_COLUMN_KEY +","
                        +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
                        +DBHelper.NAME_COLUMN_KEY+","
                        +DBHelper.ALBUM_ID_COLUMN_KEY+","
                        +DBHelper.ALBUM_NAME_COLUMN_KEY+","
                        +DBHelper.ARTIST_ID_COLUMN_KEY+","
                        +DBHelper.ARTIST_NAME_COLUMN_KEY+","
                        +DBHelper.OFFLINE_COLUMN_KEY+","
                        +DBHelper.TRACK_VIDEO+","
                        +DBHelper.TRACK_DURATION+","
                        +DBHelper.TRACK_USER
                        +") "
                        +"VALUES (?,'0',?,?,?,?,?,"
                        +(broughtBySponsors ? DBHelper.DOWNLOADED_BY_SPONSORS: DBHelper.DOWNLOADED)
                        + "," + ( track.isVideo() ?1:0)
                        + ","+track.getDuration()
                        + ",?)", new Object[] { track.getTrackId(), track.getTrackName(), track.getAlbumId(),
                        track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin }
                        );
			}
			catch(Exception err)
			{
				try
				{
					// If either insert throws, the track columns are added and both inserts are
					// tried again; a second failure is ignored.
					addColumnsToTrackTable();
					db.execSQL("INSERT INTO "+DBHelper.TRACK_TABLE_KEY+"("+
			                            DBHelper.ID_COLUMN_KEY +","
			                            +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
			                            +DBHelper.NAME_COLUMN_KEY+","
			                            +DBHelper.ALBUM_ID_COLUMN_KEY+","
			                            +DBHelper.ALBUM_NAME_COLUMN_KEY+","
			                            +DBHelper.ARTIST_ID_COLUMN_KEY+","
			                            +DBHelper.ARTIST_NAME_COLUMN_KEY+","
			                            +DBHelper.OFFLINE_COLUMN_KEY+","
			                            +DBHelper.TRACK_VIDEO+","
			                            +DBHelper.TRACK_DURATION+","
			                            +DBHelper.TRACK_USER
			                            +") "
			                            +"VALUES (?,?,?,?,?,?,?,"
			                            +(broughtBySponsors ? DBHelper.DOWNLOADED_BY_SPONSORS: DBHelper.DOWNLOADED)
			                            + "," + ( track.isVideo() ?1:0)
			                            + ","+track.getDuration()
			                            + ",?)", new Object[] { track.getTrackId(), playList.getPlayListId(), track.getTrackName(), track.getAlbumId(),
			                            track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin }
			                            );
					db.execSQL("INSERT INTO "+DBHelper.TRACK_TABLE_KEY+"("+
	                        DBHelper.ID_COLUMN_KEY +","
	                        +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
	                        +DBHelper.NAME_COLUMN_KEY+","
	                        +DBHelper.ALBUM_ID_COLUMN_KEY+","
	                        +DBHelper.ALBUM_NAME_COLUMN_KEY+","
	                        +DBHelper.ARTIST_ID_COLUMN_KEY+","
	                        +DBHelper.ARTIST_NAME_COLUMN_KEY+","
	                        +DBHelper.OFFLINE_COLUMN_KEY+","
	                        +DBHelper.TRACK_VIDEO+","
	                        +DBHelper.TRACK_DURATION+","
	                        +DBHelper.TRACK_USER
	                        +") "
	                        +"VALUES (?,'0',?,?,?,?,?,"
	                        +(broughtBySponsors ? DBHelper.DOWNLOADED_BY_SPONSORS: DBHelper.DOWNLOADED)
	                        + "," + ( track.isVideo() ?1:0)
	                        + ","+track.getDuration()
	                        + ",?)", new Object[] { track.getTrackId(), track.getTrackName(), track.getAlbumId(),
	                        track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin }
	                        );
				}
				catch(Exception e)
				{
				}

			}
		} else {
			// The update is limited to this user's rows even when broughtBySponsors is set, so a
			// row found only through the sponsored query, belonging to another user, keeps its
			// state.
			db.execSQL("UPDATE " + DBHelper.TRACK_TABLE_KEY + " SET "
					+ DBHelper.OFFLINE_COLUMN_KEY + "="
					+ (broughtBySponsors ? DBHelper.DOWNLOADED_BY_SPONSORS: DBHelper.DOWNLOADED )
					+ " WHERE " + DBHelper.ID_COLUMN_KEY + "='"
					+ track.getTrackId() + "' AND " 
					+ DBHelper.TRACK_USER+"='"+myLogin+"'"
					);
			// The first cursor is closed and the variable reused for the playlist '0' check; the
			// close after the if-else then closes whichever cursor is current.
			if (cursor != null) {
				cursor.close();
			}
			cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns,
					DBHelper.ID_COLUMN_KEY + "='" + track.getTrackId()
							+ "' AND "+DBHelper.PLAYLIST_ID_COLUMN_KEY+"='0'", null, null, null,
					DBHelper.NAME_COLUMN_KEY);
			// When playlist '0' has no row for the track, one is inserted in the downloaded state,
			// retried once after adding columns.
			if (cursor.getCount() < 1) 
			{
				try
				{
					db.execSQL("INSERT INTO "
							+ DBHelper.TRACK_TABLE_KEY
							+ "("
							+ DBHelper.ID_COLUMN_KEY
							+ ","
	                        +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
							+ DBHelper.NAME_COLUMN_KEY
							+ ","
							+ DBHelper.ALBUM_ID_COLUMN_KEY
							+ ","
							+ DBHelper.ALBUM_NAME_COLUMN_KEY
							+ ","
							+ DBHelper.ARTIST_ID_COLUMN_KEY
							+ ","
							+ DBHelper.ARTIST_NAME_COLUMN_KEY
							+ ","
							+ DBHelper.OFFLINE_COLUMN_KEY
							+ ","
		                            +DBHelper.TRACK_VIDEO+","
	                            +DBHelper.TRACK_DURATION+","
                                +DBHelper.TRACK_USER
							+ ") " + "VALUES (?,'0',?,?,?,?,?," 
							+ (broughtBySponsors ? DBHelper.DOWNLOADED_BY_SPONSORS: DBHelper.DOWNLOADED)
							+","+ (track.isVideo() ?1:0)
							+","+track.getDuration()
							+",?)", new Object[] { track.getTrackId(), track.getTrackName(), track.getAlbumId(),
							track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin });
				}
				catch(Exception err)
				{
					try
					{
						addColumnsToTrackTable();
						db.execSQL("INSERT INTO "
								+ DBHelper.TRACK_TABLE_KEY
								+ "("
								+ DBHelper.ID_COLUMN_KEY
								+ ","
		                        +DBHelper.PLAYLIST_ID_COLUMN_KEY +","
								+ DBHelper.NAME_COLUMN_KEY
								+ ","
								+ DBHelper.ALBUM_ID_COLUMN_KEY
								+ ","
								+ DBHelper.ALBUM_NAME_COLUMN_KEY
								+ ","
								+ DBHelper.ARTIST_ID_COLUMN_KEY
								+ ","
								+ DBHelper.ARTIST_NAME_COLUMN_KEY
								+ ","
								+ DBHelper.OFFLINE_COLUMN_KEY
								+ ","
			                            +DBHelper.TRACK_VIDEO+","
		                            +DBHelper.TRACK_DURATION+","
	                                +DBHelper.TRACK_USER
								+ ") " + "VALUES (?,'0',?,?,?,?,?," 
								+ (broughtBySponsors ? DBHelper.DOWNLOADED_BY_SPONSORS: DBHelper.DOWNLOADED)
								+","+ (track.isVideo() ?1:0)
								+","+track.getDuration()
							+",?)", new Object[] { track.getTrackId(), track.getTrackName(), track.getAlbumId(),
								track.getAlbumName(), track.getArtistId(), track.getArtistName(), myLogin });
					}
					catch (Exception e)
					{
					}

				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Tells whether the track is downloaded, by this user or by sponsors, and copies the stored
	 * state into the track. With a playlist, only that playlist's rows are checked; without one,
	 * rows in any playlist. Rows whose user is empty also match.
	 */
	public boolean isTrackDownloaded(Track track, PlayList playList) {
		boolean isTrackDownloaded = false;
		try
		{
		// The user column is selected, but only the state at index 0 is read.
		String[] culumns = { DBHelper.OFFLINE_COLUMN_KEY, DBHelper.TRACK_USER };
		Cursor cursor = null;
		if (playList!=null) {
			// Rows are ordered by state ascending and only the first is read, so when a track has
			// rows in several states the lowest one decides.
			cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
		             			DBHelper.ID_COLUMN_KEY +
		             			"='"  +track.getTrackId() + "' AND ("  +
		             			 DBHelper.PLAYLIST_ID_COLUMN_KEY + "='" +playList.getPlayListId() + "' AND ("+DBHelper.TRACK_USER+"='"+ myLogin +"'" +
		             			 "  OR "+DBHelper.TRACK_USER+"=''" +
		             			 " OR "
		             		     +DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS
		             			 +")", null, null, null, DBHelper.OFFLINE_COLUMN_KEY);
		} else {
			cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
	             			DBHelper.ID_COLUMN_KEY +
	             			"='"  +track.getTrackId() + "' AND ("  +
	             			  DBHelper.TRACK_USER+"='"+ myLogin +"'" +
	             			 "  OR "+DBHelper.TRACK_USER+"=''" +
	             			 "  OR "
	             		     +DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS
	             			 +")", null, null, null, DBHelper.OFFLINE_COLUMN_KEY);
		}
		if (cursor.moveToNext()) {
			if (cursor.getInt(0) == DBHelper.DOWNLOADED ||cursor.getInt(0) == DBHelper.DOWNLOADED_BY_SPONSORS ) {
				isTrackDownloaded= true;
			}
			// The state is copied into the track whatever it is, so callers can read a downloading
			// state from the track afterwards.
			track.setOffline(cursor.getInt(0));
			Log.e(track.getTrackName()+".isTrackDownloaded", ""+track.getOffline());
		}
		if (cursor != null) {
			cursor.close();
		}
		}
		catch(Exception err)
		{
			// On any error the track columns are added and the query is built again in the form
			// below, where the playlist test sits outside the user conditions.
			addColumnsToTrackTable();
			try
			{
			String[] culumns = { DBHelper.OFFLINE_COLUMN_KEY, DBHelper.TRACK_USER };
			Cursor cursor = null;
			if (playList!=null) {
				cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
		             			DBHelper.ID_COLUMN_KEY +
		             			"='"  +track.getTrackId() + "' AND " 
		             			 + DBHelper.PLAYLIST_ID_COLUMN_KEY + "='" 
		             			 +playList.getPlayListId() + "' AND ("
		             			 +DBHelper.TRACK_USER+"='"+ myLogin +"'" +
                     			 "  OR "+DBHelper.TRACK_USER+"=''" +
		             			 "  OR "
		             		     +DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS
		             			 +")", null, null, null, DBHelper.OFFLINE_COLUMN_KEY);
			} else {
				cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
	             			DBHelper.ID_COLUMN_KEY +
	             			"='"  +track.getTrackId() + "' AND ("  +
	             			DBHelper.TRACK_USER+"='"+ myLogin +"'" +
	             			 " OR "+DBHelper.TRACK_USER+"=''" +
	             			 "  OR "
	             		     +DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS
	             			 +")", null, null, null, DBHelper.OFFLINE_COLUMN_KEY);
			}
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) == DBHelper.DOWNLOADED ||cursor.getInt(0) == DBHelper.DOWNLOADED_BY_SPONSORS ) {
					isTrackDownloaded= true;
				}
				track.setOffline(cursor.getInt(0));
				Log.e(track.getTrackName()+".isTrackDownloaded", ""+track.getOffline());
			}
			if (cursor != null) {
				cursor.close();
			}
			}catch(Exception e)
			{}
		}
		Log.e(track.getTrackName()+".isTrackDownloaded", ""+isTrackDownloaded);
		return isTrackDownloaded;	
	}

	/**
	 * Same check over the track's rows in every playlist.
	 */
	public boolean isTrackDownloaded(Track track) {
		return isTrackDownloaded(track, null);
	}
	
	
	/**
	 * True when the first row for the track id, by ascending state, is downloaded or downloading
	 * by this user, or downloaded or downloading by sponsors for any user. The query has no user
	 * filter, so another user's row with a lower state can decide.
	 */
	public boolean isTrackDownloading(Track track) {		
		try
		{
		String[] culumns = { DBHelper.OFFLINE_COLUMN_KEY, DBHelper.TRACK_USER };
		Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
	     			DBHelper.ID_COLUMN_KEY +
	     			"='"  +track.getTrackId() + "'", null, null, null, DBHelper.OFFLINE_COLUMN_KEY);
		if (cursor.moveToNext()) {
			// && binds tighter than ||, so each login check pairs with the state beside it:
			// DOWNLOADED by me, any DOWNLOADED_BY_SPONSORS, DOWNLOADING by me, any
			// DOWNLOADING_BY_SPONSORS.
			if (    cursor.getInt(0) == DBHelper.DOWNLOADED && myLogin.equals(cursor.getString(1))
					|| cursor.getInt(0) == DBHelper.DOWNLOADED_BY_SPONSORS
					|| cursor.getInt(0) == DBHelper.DOWNLOADING && myLogin.equals(cursor.getString(1))
					|| cursor.getInt(0) == DBHelper.DOWNLOADING_BY_SPONSORS
					) 
			{
				if (cursor != null) {
					cursor.close();
				}
				return true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		}
		catch (Exception err)
		{
			// After an error the track columns are added and the same check runs once more; a
			// second error falls through to false.
			addColumnsToTrackTable();
			try
			{
			String[] culumns = { DBHelper.OFFLINE_COLUMN_KEY, DBHelper.TRACK_USER };
			Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns, 
		     			DBHelper.ID_COLUMN_KEY +
		     			"='"  +track.getTrackId() + "'", null, null, null, DBHelper.OFFLINE_COLUMN_KEY);
			if (cursor.moveToNext()) {
				if (    cursor.getInt(0) == DBHelper.DOWNLOADED && myLogin.equals(cursor.getString(1))
						|| cursor.getInt(0) == DBHelper.DOWNLOADED_BY_SPONSORS
						|| cursor.getInt(0) == DBHelper.DOWNLOADING && myLogin.equals(cursor.getString(1))
						|| cursor.getInt(0) == DBHelper.DOWNLOADING_BY_SPONSORS
						) 
				{
					if (cursor != null) {
						cursor.close();
					}
					return true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}catch (Exception e) {}
		}
		return false;
	}

	/**
	 * Loads the stored tracks into the playlist when it has none, then checks each one against
	 * this playlist's rows; an empty playlist counts as downloaded because the flag starts true.
	 */
	public boolean isPlayListDowloaded(PlayList playlist, boolean showSparators) {
		if (playlist.getTracks()==null) {
			playlist.setTracks(loadPlayListTracks(playlist, showSparators));
		}
		boolean allTracksDownloaded = true;
		if(playlist.getTracks()!=null){
			// every track is checked, since the check also updates its offline state
			for (int i = 0; i < playlist.getTracks().size(); i++) {
				Track myTrack = playlist.getTracks().get(i);
				if (!isTrackDownloaded(myTrack, playlist)) {
					allTracksDownloaded = false;
				}
			}
			return allTracksDownloaded;
		}
		return allTracksDownloaded; 
	}
	
	/**
	 * Delegates to DBHelper.clearDatabaseTables on the open handle; which tables it clears is
	 * defined there.
	 */
	public void clearCache() {
		dbHelper.clearDatabaseTables(db);
	}

	/**
	 * Stores an album image keyed by album id. A new album gets a row with url, blob and id; an
	 * existing row only gets its blob filled while that blob is still null, its url is never
	 * changed and an existing blob is never replaced.
	 */
	public void saveImage(String url, byte[] image, String albumId)
			throws SQLException {
		Cursor cur = db.query(true, DBHelper.IMAGE_TABLE_KEY, new String[] {
				DBHelper.DATA_COLUMN_KEY, DBHelper.URL_COLUMN_KEY }, DBHelper.ALBUM_ID_IMAGE_COLUMN_KEY
				+ "='" + albumId + "'", null, null, null, null, null);
		

		// Both branches close the cursor before writing or returning; passing a null image for an
		// existing row writes null over null, which changes nothing.
		if (cur != null && cur.moveToFirst()) {
			if (cur.getBlob(0) == null) {
				ContentValues cv = new ContentValues();
				cv.put(DBHelper.DATA_COLUMN_KEY, image);
				db.update(DBHelper.IMAGE_TABLE_KEY, cv,
						DBHelper.ALBUM_ID_IMAGE_COLUMN_KEY + "='" + albumId + "'",
						null);
			}
			if (cur != null) {
				cur.close();
			}
		} else {
			if (cur != null) {
				cur.close();
			}
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.URL_COLUMN_KEY, url);
			cv.put(DBHelper.DATA_COLUMN_KEY, image);
			cv.put(DBHelper.ALBUM_ID_IMAGE_COLUMN_KEY, albumId);
			
			db.insert(DBHelper.IMAGE_TABLE_KEY, null, cv);
		}
	}
	
	/**
	 * Counts distinct track ids in one playlist that are downloaded by this user or by sponsors;
	 * the table name TRACK is written literally here rather than through DBHelper.
	 */
	public int getDownloadedTrackPerPlaylist(PlayList currentPlayList) {
		int number=0;
		String request = "SELECT COUNT(DISTINCT id) FROM TRACK WHERE "
				+"(("+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED+" AND "+DBHelper.TRACK_USER+"='"+myLogin+"') OR "+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.DOWNLOADED_BY_SPONSORS+")"
				+ " AND "
				+ DBHelper.PLAYLIST_ID_COLUMN_KEY + "='" + currentPlayList.getPlayListId() +  "'";
		Log.e("sql request", request); 
		Cursor cur = db.rawQuery(request, null);
		// COUNT returns a single row, so the loop runs once; number stays 0 only when the cursor
		// is null or empty.
		while (cur!=null && cur.moveToNext()) {
			number = cur.getInt(0);
		}
		if (cur != null) {
			cur.close();
		}
		Log.e("DownloadedTrackNubmer", "" + number);
		return number;
	}

	/**
	 * Returns the stored downloading state of one playlist, or PLAYLIST_IS_NOT_DOWNLOADING when no
	 * row exists or the column cannot be read. If the first query fails, the column is added and
	 * the query retried only when that ALTER succeeds.
	 */
	public int getDowloadingStatus(PlayList playlist) {
		Cursor cur = null;
		try
		{
			Log.e("playlist.getPlayListId()", ""+playlist.getPlayListId());
			String[] culumns ={ DBHelper.PLAYLIST_DOWNLOADING};
			cur = db.query(DBHelper.PLAYLIST_TABLE_KEY, culumns,
					DBHelper.ID_COLUMN_KEY +"='"+ playlist.getPlayListId() + "'",
					null, null, null, null);
		}catch(Exception e){
			Log.e("e",""+e);
			if(addColumnsToPlaylistTable())
			{
				try{
				String[] culumns ={ DBHelper.PLAYLIST_DOWNLOADING};
				cur = db.query(DBHelper.PLAYLIST_TABLE_KEY, culumns,
						DBHelper.ID_COLUMN_KEY +"='"+ playlist.getPlayListId() + "'",
						null, null, null, null);
				}catch(Exception e2){
					Log.e("e2",""+e2);
				}
			}
		}
		Log.e("cur",""+(cur!=null?""+cur.getCount():"null"));
		if (cur!=null && cur.moveToNext()==true) {
			Log.e("cur.getInt(0)",""+cur.getInt(0));
			int dowloadingStat = cur.getInt(0);
			if (cur != null) {
				cur.close();
			}
			return dowloadingStat;
		}
		if (cur != null) {
			cur.close();
		}
		Log.e("PLAYLIST_IS_NOT_DOWNLOADING",""+DBHelper.PLAYLIST_IS_NOT_DOWNLOADING);
		return DBHelper.PLAYLIST_IS_NOT_DOWNLOADING;
	}
	
	/**
	 * Writes the downloading state of one playlist by id; being an UPDATE, it creates no row for a
	 * playlist that has none. On failure the column is added and the update retried once.
	 */
	public void setPlaylistIsDownloading(PlayList playlist, int isDownloading) {
		try {
			String sql = "UPDATE " + DBHelper.PLAYLIST_TABLE_KEY + " SET "
					+ DBHelper.PLAYLIST_DOWNLOADING + "=" + isDownloading
					+ " WHERE " + DBHelper.ID_COLUMN_KEY + "='"
					+ playlist.getPlayListId() + "' ";
			db.execSQL(sql);			
		}catch(Exception err){
			if(addColumnsToPlaylistTable())
			{
				try{
					String sql = "UPDATE " + DBHelper.PLAYLIST_TABLE_KEY + " SET "
							+ DBHelper.PLAYLIST_DOWNLOADING + "=" + isDownloading
							+ " WHERE " + DBHelper.ID_COLUMN_KEY + "='"
							+ playlist.getPlayListId() + "' ";
					db.execSQL(sql);			
				}catch(Exception err2){}
			}
		}
	}
	
	/**
	 * Sets every playlist row, '0' included, to PLAYLIST_DOWNLOADING_STOPPED, with the same
	 * add-column retry.
	 */
	public void stopDownloading() {
		try
		{
			String sql = "UPDATE " + DBHelper.PLAYLIST_TABLE_KEY + " SET "
					+ DBHelper.PLAYLIST_DOWNLOADING + "="+DBHelper.PLAYLIST_DOWNLOADING_STOPPED+" ";
			db.execSQL(sql);				
		}catch(Exception err) {
			if(addColumnsToPlaylistTable())
			{
				try{
					String sql = "UPDATE " + DBHelper.PLAYLIST_TABLE_KEY + " SET "
							+ DBHelper.PLAYLIST_DOWNLOADING + "="+DBHelper.PLAYLIST_DOWNLOADING_STOPPED+" ";
					db.execSQL(sql);				
				}catch(Exception err2){}
			}
		}
	}
	
	/**
	 * Saves each track's list position as its order within this playlist, starting at 1, so the
	 * third track gets order 3; rows not in getTracks keep their old order.
	 */
	public void setNewOrderForPlaylist(PlayList playlist) {
		
		try
		{
			if (playlist!=null && playlist.getTracks()!=null)
			{
				for(int i=0;i<playlist.getTracks().size();i++)
				{	
					db.execSQL("UPDATE "+DBHelper.TRACK_TABLE_KEY+" SET "
							+DBHelper.TRACK_ORDER + "=" + (i+1)
							+" WHERE "
							+DBHelper.PLAYLIST_ID_COLUMN_KEY+"='" + playlist.getPlayListId()+"' AND "
							+DBHelper.ID_COLUMN_KEY+"='" + playlist.getTracks().get(i).getTrackId()+"' ");
				}
			}
		}catch(Exception err)
		{
			// After the columns are added, the loop is replayed from the start, so updates that
			// already went through are written again with the same values.
			if (addColumnsToTrackTable())
			{
				try
				{
					if (playlist!=null && playlist.getTracks()!=null)
					{
						for(int i=0;i<playlist.getTracks().size();i++)
						{	
							db.execSQL("UPDATE "+DBHelper.TRACK_TABLE_KEY+" SET "
									+DBHelper.TRACK_ORDER + "=" + (i+1)
									+" WHERE "
									+DBHelper.PLAYLIST_ID_COLUMN_KEY+"='" + playlist.getPlayListId()+"' AND "
									+DBHelper.ID_COLUMN_KEY+"='" + playlist.getTracks().get(i).getTrackId()+"' ");
						}
					}					
				}catch(Exception err2){}
			}
		}
	}
	
	/**
	 * Sorts playlist.getTracks() in place by the order stored for this playlist; tracks with no
	 * stored row keep their plain name and sort by text among the prefixed ones. A null track list
	 * throws inside the try and is only printed.
	 */
	public void sortPlaylist(PlayList playlist) {
		try {
			ArrayList<String> tracksIds = new ArrayList<String>();
			ArrayList<Integer> orderList = new ArrayList<Integer>();
			String[] culumns = { DBHelper.ID_COLUMN_KEY,
								DBHelper.TRACK_ORDER };
			
					
			Cursor cursor = db.query(DBHelper.TRACK_TABLE_KEY, culumns,
						"playlist_id='"
								+ playlist.getPlayListId() + "'", null,
						null, null, DBHelper.NAME_COLUMN_KEY);
			
			// Collects id and stored order side by side, so index i in tracksIds and orderList
			// describes the same row.
			while (cursor.moveToNext()) 
			{
				tracksIds.add(cursor.getString(0));
				orderList.add(cursor.getInt(1));
				
			}
			if (cursor != null) {
				cursor.close();
			}
			
			// prefix names with the zero-padded stored order, sort, then strip the prefix
			for(int i=0;i<orderList.size();i++)
			{
				for(int j=0;j<playlist.getTracks().size();j++)
				{
					if(tracksIds.get(i).equals(playlist.getTracks().get(j).getTrackId()))
					{
						// Pads orders to three digits so they compare as text: 7 gives 007, 42
						// gives 042, 150 stays 150, so 007::, 042:: and 150:: sort in that order.
						// A row with order 0 becomes 000:: and sorts first; values of 1000 and
						// more get no padding.
						String orderStr = (orderList.get(i) < 10) ? ("00"+String.valueOf(orderList.get(i)))
								: ((orderList.get(i)<100) ? ("0"+String.valueOf(orderList.get(i)))
										: (""+String.valueOf(orderList.get(i)) ));

						
						playlist.getTracks().get(j).setTrackName( orderStr  +"::"+playlist.getTracks().get(j).getTrackName());						
					}
				}
			}
			
			// compareToIgnoreCase on the prefixed names puts lower orders first, and tracks with
			// equal orders fall back to name order.
			Collections.sort(playlist.getTracks(), new Comparator<Track>() {
		        
		        @Override
		        public int compare(Track object1, Track object2) {
		          return object1.getTrackName().compareToIgnoreCase(object2.getTrackName());
		        }
		      });
			
			for(int i=0;i<playlist.getTracks().size();i++)
			{
				// Everything up to the last :: is removed, so the names are restored before the
				// method returns.
				if (playlist.getTracks().get(i).getTrackName().contains("::")) {
					playlist.getTracks().get(i).setTrackName(playlist.getTracks().get(i).getTrackName().substring( playlist.getTracks().get(i).getTrackName().lastIndexOf("::")+2 ));
				}
			}

		}
		catch(Exception err)
		{
			err.printStackTrace(); 
		}
	}

	/**
	 * Stores each playlist's list position as its order, starting at 0 here, unlike the 1-based
	 * track order; on failure the order column is added and the loop retried.
	 */
	public void setNewOrderForPlaylistsList(ArrayList<PlayList> playlists) {
		try {
			if (playlists!=null) {
				for(int i=0;i<playlists.size();i++)
				{	
					db.execSQL("UPDATE "+DBHelper.PLAYLIST_TABLE_KEY+" SET "
							+DBHelper.PLAYLIST_ORDER + "=" + (i)
							+" WHERE "
							+DBHelper.ID_COLUMN_KEY+"='" + playlists.get(i).getPlayListId()+"'");
				}
			}			
		}catch(Exception e){
			if (addOrderColumnToPlaylistTable()) {
				try {
					if (playlists!=null) {
						for(int i=0;i<playlists.size();i++)
						{	
							db.execSQL("UPDATE "+DBHelper.PLAYLIST_TABLE_KEY+" SET "
									+DBHelper.PLAYLIST_ORDER + "=" + (i)
									+" WHERE "
									+DBHelper.ID_COLUMN_KEY+"='" + playlists.get(i).getPlayListId()+"'");
						}
					}
				} catch(Exception e2){
					
				}
			}
		}
	}

	/**
	 * Sorts playlists in place by their stored order with the same three-digit prefix, sort and
	 * strip steps as sortPlaylist; ids absent from the table keep their plain names.
	 */
	public void sortPlaylistsList(ArrayList<PlayList> playlists) {
		try {
			ArrayList<String> playlistsIds = new ArrayList<String>();
			ArrayList<Integer> orderList = new ArrayList<Integer>();
			String[] culumns = { DBHelper.ID_COLUMN_KEY,
								DBHelper.PLAYLIST_ORDER };
			
					
			Cursor cursor = db.query(DBHelper.PLAYLIST_TABLE_KEY, culumns,
						null, null, null, null, DBHelper.NAME_COLUMN_KEY);
			
			while (cursor.moveToNext()) 
			{
				playlistsIds.add(cursor.getString(0));
				orderList.add(cursor.getInt(1));
				
			}
			if (cursor != null) {
				cursor.close();
			}
			
			for(int i=0;i<orderList.size();i++)
			{
				for(int j=0;j<playlists.size();j++)
				{
					if(playlistsIds.get(i).equals(playlists.get(j).getPlayListId()))
					{
						String orderStr = (orderList.get(i) < 10) ? ("00"+String.valueOf(orderList.get(i)))
								: ((orderList.get(i)<100) ? ("0"+String.valueOf(orderList.get(i)))
										: (""+String.valueOf(orderList.get(i)) ));
						playlists.get(j).setPlayListName(orderStr+"::"+playlists.get(j).getPlayListName());						
					}
				}
			}
			
			Collections.sort(playlists,new Comparator<PlayList>() {
		        
		        @Override
		        public int compare(PlayList object1, PlayList object2) {
		          return object1.getPlayListName().compareToIgnoreCase(object2.getPlayListName());
		        }
		      });
			
			for(int i=0;i<playlists.size();i++)
			{
				if (playlists.get(i).getPlayListName().contains("::")) {
					playlists.get(i).setPlayListName(playlists.get(i).getPlayListName().substring(playlists.get(i).getPlayListName().lastIndexOf("::")+2));
				}
			}
			
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	
	/**
	 * Adds the playlist downloading column with default 0 and returns true only when the ALTER
	 * succeeds; callers retry only on true, so when the column already exists they get false and
	 * do not retry.
	 */
	boolean addColumnsToPlaylistTable()
	{
		try
		{
			String sqlAlter ="ALTER TABLE "+DBHelper.PLAYLIST_TABLE_KEY+" ADD "+DBHelper.PLAYLIST_DOWNLOADING+" INTEGER DEFAULT 0";
			db.execSQL(sqlAlter);
			return true;
		}catch(Exception e){}
		return false;
	}

	/**
	 * Same pattern for the playlist order column, also defaulting to 0.
	 */
	boolean addOrderColumnToPlaylistTable() {
		try {
			String sqlAlter ="ALTER TABLE "+DBHelper.PLAYLIST_TABLE_KEY+" ADD "+DBHelper.PLAYLIST_ORDER+" INTEGER DEFAULT 0";
			db.execSQL(sqlAlter);
			return true;
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * Tries to add the order, video, duration and user columns to the track table, each in its own
	 * try so an existing column does not stop the rest; the result is true only when the last one,
	 * the user column, was added.
	 */
	boolean addColumnsToTrackTable()
	{
		try
		{
		String sqlAlter ="ALTER TABLE "+DBHelper.TRACK_TABLE_KEY+" ADD "+DBHelper.TRACK_ORDER+" INTEGER DEFAULT 0";
		db.execSQL(sqlAlter);
		}catch(Exception err){}
		try
		{
		String sqlAlter ="ALTER TABLE "+DBHelper.TRACK_TABLE_KEY+" ADD "+DBHelper.TRACK_VIDEO+" INTEGER DEFAULT 0";
		db.execSQL(sqlAlter);
		}catch(Exception err){}
		try
		{
		String sqlAlter ="ALTER TABLE "+DBHelper.TRACK_TABLE_KEY+" ADD "+DBHelper.TRACK_DURATION+" INTEGER DEFAULT 0";
		db.execSQL(sqlAlter);
		}catch(Exception err){}
		try
		{
		// The user column gets no default, so existing rows hold NULL there, which matches neither
		// myLogin nor the empty string in the filters.
		String sqlAlter ="ALTER TABLE "+DBHelper.TRACK_TABLE_KEY+" ADD "+DBHelper.TRACK_USER+" VARCHAR(200)";
		db.execSQL(sqlAlter);
		return true;
		}catch(Exception err){}
		return false;
	}
	
	
	/**
	 * Looks up by album id and returns the stored blob, or null when no row exists, when the blob
	 * is null, or when the query throws.
	 */
	public byte[] getImageByUrl(String albumId) throws SQLException {
		byte[] image = null;
		try {
			Cursor cur = db
					.query(true, DBHelper.IMAGE_TABLE_KEY, new String[] {
							DBHelper.DATA_COLUMN_KEY, DBHelper.URL_COLUMN_KEY },
							DBHelper.ALBUM_ID_IMAGE_COLUMN_KEY + "='" + albumId
									+ "'", null, null, null, null, null);

			if (cur != null && cur.moveToFirst()) {
				// The blob column is found by name, not by position.
				int data = cur.getColumnIndex(DBHelper.DATA_COLUMN_KEY);
				image = cur.getBlob(data);
				cur.close();
			} else {
				if (cur != null) {
					cur.close();
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
		}		
		return image;
	}
	
	/**
	 * Returns the stored url for an album id, or null when no row exists or the query throws.
	 */
	public String getImageUrlByAlbumId(String albumId) throws SQLException {
		String imageUrl = null;
		
		try {
			Cursor cur = db
					.query(true, DBHelper.IMAGE_TABLE_KEY, new String[] { 
							DBHelper.URL_COLUMN_KEY },
							DBHelper.ALBUM_ID_IMAGE_COLUMN_KEY + "='" + albumId
									+ "'", null, null, null, null, null);

			if (cur != null && cur.moveToFirst()) {
				
				imageUrl = cur.getString(0);
				cur.close();
			} else {
				if (cur != null) {
					cur.close();
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
		return imageUrl;
	}
	
	/**
	 * Deletes the track's row in one playlist and reports true unless execSQL threw, so a delete
	 * that matched no row still returns true.
	 */
	public boolean deleteTrackFromPlaylist(Track track, PlayList playlist)
	{
		boolean deletedFromPlaylist = false;
		try {
			db.execSQL("DELETE FROM "+DBHelper.TRACK_TABLE_KEY+" WHERE playlist_id='"+playlist.getPlayListId()+"' AND "+DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"'");
			deletedFromPlaylist = true;
		}catch(Exception err){
		}		
		return deletedFromPlaylist;
	}
	
	/**
	 * Removes the track from playlist '0', marks its rows in other playlists NOT_DOWNLOADED and
	 * deletes its media file. Returns false only when the first delete throws; later errors are
	 * ignored.
	 */
	public boolean deleteTrackLocal(Track track) {
		try
		{
			db.execSQL("DELETE FROM "+DBHelper.TRACK_TABLE_KEY+" WHERE playlist_id='0' AND "+DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"'");	
		}catch(Exception err){
			return false;
		}
		try		
		{
			// The file is deleted only after the update has run, and a failure in either leaves
			// the method returning true.
			db.execSQL("UPDATE "+DBHelper.TRACK_TABLE_KEY+" SET  "+DBHelper.OFFLINE_COLUMN_KEY+"="+DBHelper.NOT_DOWNLOADED+" WHERE playlist_id<>'0' AND "+DBHelper.ID_COLUMN_KEY+"='"+track.getTrackId()+"'");
			deleteTrackFromSdCard(track.getTrackId());	
		}catch(Exception err){}		
		return true;
	}
	
	/**
	 * Deletes the track's media file, named after the track id at a fixed path under external
	 * storage; returns what File.delete reports, which is false for a missing file, and false on
	 * any error.
	 */
	public boolean deleteTrackFromSdCard(String trackID) throws SQLException
	{
		boolean deleted = false;
		try
		{
			File file = new File("/sdcard/Yala/"+trackID+".yala");
			deleted = file.delete();
		}catch(Exception err){}
		return deleted;
	}

	/**
	 * Ignores the track and asks BillingManager's current article: true when it has a download
	 * limit of zero or more and fewer than one remaining download, so a negative limit never
	 * blocks.
	 */
	public boolean hasReachedDownloadsLimit(Track track) {
		if (BillingManager.getInstance().getCurrentArticle().getTracksDownloadLimit() >=0
				&&
		    BillingManager.getInstance().getCurrentArticle().getRemainingDownloads() <1) {
			return true;
		}
		return false;
	}
	
	/** The password is kept only as hashPassword gives it. */
	public void saveUser(String login, String pass, String credentials) {
		// The hash replaces pass before both the lookup and the write, so the user table holds
		// only the hex hash; since the same login and password give the same hash,
		// getUserByLoginAndPass can match it later.
		pass = hashPassword(login, pass);
		try {
			String[] culumns = { DBHelper.USER_NAME_COLUMN_KEY };
			Cursor cursor = db.query(DBHelper.USER_TABLE_KEY, culumns,
					"user_name=?", new String[] { login }, null, null, DBHelper.USER_NAME_COLUMN_KEY);
			// An existing login gets its hash and credentials updated; otherwise a row of login,
			// hash, credentials is inserted in table column order.
			if (cursor.moveToNext()) {
				String sql = "UPDATE "+DBHelper.USER_TABLE_KEY+" SET "
						+ DBHelper.USER_PASS_COLUMN_KEY + " =?, "
						
						+ DBHelper.USER_CREDENTIALS_COLUMN_KEY + " =?"
						+" WHERE  "
						+ DBHelper.USER_NAME_COLUMN_KEY + " =?";
						db.execSQL(sql, new Object[] { pass, credentials, login });			
			} else {
				db.execSQL("INSERT INTO "+DBHelper.USER_TABLE_KEY+" "+
						"VALUES (?,?,?)", new Object[] { login, pass, credentials });
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e2) {
			// Any failure leads to trying the user table CREATE followed by an insert; if the
			// CREATE throws, the insert is skipped and nothing is written.
			try {
				db.execSQL(DBHelper.USER_TABLE_CREATE);
				db.execSQL("INSERT INTO "+DBHelper.USER_TABLE_KEY+" "+
						"VALUES (?,?,?)", new Object[] { login, pass, credentials });
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Replaces all stored likes with the given list: every like row is deleted first, then each
	 * like is saved on its own, so one failure is logged and the others still go through.
	 */
	public void saveLikes(ArrayList<Like> likes) {
		Log.e("DManager.saveLikes", ""+likes);
		deleteAllLikes();
		try {
			db.execSQL(DBHelper.USER_PLAYLISTS_TABLE_CREATE);
		} catch (Exception e1) {
		}
		for (int i = 0; i < likes.size(); i++) {
			try {
				saveLike(likes.get(i));
				Log.e("saveLike", ""+String.valueOf(likes.get(i)));
			} catch (Exception err) {
				Log.e("ERROR", "ERROR SAVE PLAYLIST", err);
			}
		}
	}
	
	/**
	 * Rebuilds Like objects from every like row. The type column decides whether a Video, Track or
	 * Album is rebuilt and attached; a row of another type is added with no likable, and a row
	 * that throws while being read is skipped. Returns null when the query itself fails.
	 */
	public ArrayList<Like> getLikes() {
		Log.e("DBManager", "getLikes");
		try {
			ArrayList<Like> likes = new ArrayList<Like>();
			String[] culumns = { DBHelper.ID_COLUMN_KEY, DBHelper.TYPE_COLUMN_KEY, 
					DBHelper.FOLLOWERS_COLUMN_KEY, DBHelper.LIKES_COLUMN_KEY, 
					DBHelper.TRACK_ID_COLUMN_KEY, DBHelper.TRACK_NAME_COLUMN_KEY,
					DBHelper.TRACK_LYRICS_AR, DBHelper.TRACK_LYRICS_EN,
					DBHelper.TRACK_LYRICS_FR, DBHelper.TRACK_LYRICS_TR,
					DBHelper.TRACK_YOUTUBE, DBHelper.TRACK_URL_ON_WEBSITE,
					DBHelper.VIDEO_URL_ON_WEBSITE, DBHelper.ALBUM_ID_COLUMN_KEY,
					DBHelper.ALBUM_NAME_COLUMN_KEY, DBHelper.ALBUM_TRACKS_COUNT,
					DBHelper.ALBUM_URL_ON_WEBSITE, DBHelper.ARTIST_ID_COLUMN_KEY,
					DBHelper.ARTIST_NAME_COLUMN_KEY, DBHelper.COUNTRY_ID_COLUMN_KEY, 
					DBHelper.COUNTRY_NAME_COLUMN_KEY, DBHelper.RELEASE_ON_COLUMN_KEY,
					DBHelper.YEAR_COLUMN_KEY, DBHelper.DURATION_COLUMN_KEY,
					DBHelper.THUMB_URL_COLUMN_KEY };
			Cursor cursor = db.query(DBHelper.LIKE_TABLE_KEY, culumns, null, null,
					null, null, null);
			Like like;
			Log.e("DBManager.getLikes", "cursor.isFirst()="+(cursor!=null?String.valueOf(cursor.isFirst()):"null"));
			while (cursor.moveToNext()) {
				try {
					Log.e("DBManger.getLikes", "cursor.getString(0)="+cursor.getString(0));
					like = new Like();
					// Columns are found by name with getColumnIndex, so the order of the culumns
					// array does not matter here.
					like.setId(cursor.getString(cursor.getColumnIndex(DBHelper.ID_COLUMN_KEY)));
					like.setType(cursor.getString(cursor.getColumnIndex(DBHelper.TYPE_COLUMN_KEY)));
					like.setFollowers(cursor.getInt(cursor.getColumnIndex(DBHelper.FOLLOWERS_COLUMN_KEY)));
					like.setLikes(cursor.getInt(cursor.getColumnIndex(DBHelper.LIKES_COLUMN_KEY)));
					// Types are compared with the type a fresh Video, Track or Album reports, so
					// the stored text must equal those defaults; the checks run in the order
					// Video, Track, Album.
					if (new Video().getType().equals(like.getType())) {
						Video video = new Video();
						video.setTrackId(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_ID_COLUMN_KEY)));
						video.setTrackName(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_NAME_COLUMN_KEY)));
						Log.e("DBManger.getLikes", "video.getTrackName()="+video.getTrackName());
						video.setLyricsAr(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_AR))==1);
						video.setLyricsEn(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_EN))==1);
						video.setLyricsFr(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_FR))==1);
						video.setLyricsTr(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_TR))==1);
						video.setYoutube(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_YOUTUBE)));
						video.setTrackUrlOnWebSite(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_URL_ON_WEBSITE)));
						video.setVideoUrlOnWebSite(cursor.getString(cursor.getColumnIndex(DBHelper.VIDEO_URL_ON_WEBSITE)));
						video.setAlbumId(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_ID_COLUMN_KEY)));
						video.setAlbumName(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_NAME_COLUMN_KEY)));
						video.setAlbumUrlOnWebSite(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_URL_ON_WEBSITE)));
						video.setArtistId(cursor.getString(cursor.getColumnIndex(DBHelper.ARTIST_ID_COLUMN_KEY)));
						video.setArtistName(cursor.getString(cursor.getColumnIndex(DBHelper.ARTIST_NAME_COLUMN_KEY)));
						video.setPaysId(cursor.getString(cursor.getColumnIndex(DBHelper.COUNTRY_ID_COLUMN_KEY)));
						video.setCountryName(cursor.getString(cursor.getColumnIndex(DBHelper.COUNTRY_NAME_COLUMN_KEY)));
						video.setReleaseOn(cursor.getString(cursor.getColumnIndex(DBHelper.RELEASE_ON_COLUMN_KEY)));
						video.setYear(cursor.getInt(cursor.getColumnIndex(DBHelper.YEAR_COLUMN_KEY)));
						video.setDuration(cursor.getInt(cursor.getColumnIndex(DBHelper.DURATION_COLUMN_KEY)));
						video.setThumbAlbumPhoto(cursor.getString(cursor.getColumnIndex(DBHelper.THUMB_URL_COLUMN_KEY)));
						// Every rebuilt item is marked liked, since it comes from the like table.
						video.setLiked(true);
						like.setLikable(video);
					} else if (new Track().getType().equals(like.getType())) {
						Track track = new Track();
						track.setTrackId(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_ID_COLUMN_KEY)));
						track.setTrackName(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_NAME_COLUMN_KEY)));
						track.setLyricsAr(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_AR))==1);
						track.setLyricsEn(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_EN))==1);
						track.setLyricsFr(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_FR))==1);
						track.setLyricsTr(cursor.getInt(cursor.getColumnIndex(DBHelper.TRACK_LYRICS_TR))==1);
						track.setYoutube(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_YOUTUBE)));
						track.setTrackUrlOnWebSite(cursor.getString(cursor.getColumnIndex(DBHelper.TRACK_URL_ON_WEBSITE)));
						track.setVideoUrlOnWebSite(cursor.getString(cursor.getColumnIndex(DBHelper.VIDEO_URL_ON_WEBSITE)));
						track.setAlbumId(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_ID_COLUMN_KEY)));
						track.setAlbumName(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_NAME_COLUMN_KEY)));
						track.setAlbumUrlOnWebSite(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_URL_ON_WEBSITE)));
						track.setArtistId(cursor.getString(cursor.getColumnIndex(DBHelper.ARTIST_ID_COLUMN_KEY)));
						track.setArtistName(cursor.getString(cursor.getColumnIndex(DBHelper.ARTIST_NAME_COLUMN_KEY)));
						track.setPaysId(cursor.getString(cursor.getColumnIndex(DBHelper.COUNTRY_ID_COLUMN_KEY)));
						track.setCountryName(cursor.getString(cursor.getColumnIndex(DBHelper.COUNTRY_NAME_COLUMN_KEY)));
						track.setReleaseOn(cursor.getString(cursor.getColumnIndex(DBHelper.RELEASE_ON_COLUMN_KEY)));
						track.setYear(cursor.getInt(cursor.getColumnIndex(DBHelper.YEAR_COLUMN_KEY)));
						track.setDuration(cursor.getInt(cursor.getColumnIndex(DBHelper.DURATION_COLUMN_KEY)));
						track.setThumbAlbumPhoto(cursor.getString(cursor.getColumnIndex(DBHelper.THUMB_URL_COLUMN_KEY)));
						track.setLiked(true);
						like.setLikable(track);						
					} else if (new Album().getType().equals(like.getType())) {
						Album album = new Album();
						album.setAlbumId(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_ID_COLUMN_KEY)));
						album.setAlbumName(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_NAME_COLUMN_KEY)));
						album.setTracksCount(cursor.getInt(cursor.getColumnIndex(DBHelper.ALBUM_TRACKS_COUNT)));
						album.setAlbumUrlOnWebSite(cursor.getString(cursor.getColumnIndex(DBHelper.ALBUM_URL_ON_WEBSITE)));
						album.setArtistId(cursor.getString(cursor.getColumnIndex(DBHelper.ARTIST_ID_COLUMN_KEY)));
						album.setArtistName(cursor.getString(cursor.getColumnIndex(DBHelper.ARTIST_NAME_COLUMN_KEY)));
						album.setCountryId(cursor.getString(cursor.getColumnIndex(DBHelper.COUNTRY_ID_COLUMN_KEY)));
						album.setCountryName(cursor.getString(cursor.getColumnIndex(DBHelper.COUNTRY_NAME_COLUMN_KEY)));
						album.setYear(cursor.getInt(cursor.getColumnIndex(DBHelper.YEAR_COLUMN_KEY)));
						album.setDuration(cursor.getInt(cursor.getColumnIndex(DBHelper.DURATION_COLUMN_KEY)));
						Log.e("DBManger.getLikes", "album.getDuration()="+album.getDuration());
						album.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(DBHelper.THUMB_URL_COLUMN_KEY)));
						album.setLiked(true);
						like.setLikable(album);	
					}
					likes.add(like);
				} catch(Exception e) {} 
			}
			if (cursor != null) {
				cursor.close();
			}
			return likes;
		} catch (Exception e) {
			Log.e("DBManager.getLikes", "Exception="+e);
			return null;
		}
	}
	
	/**
	 * Upserts one like by id. The branch follows the like's type; an existing row gets only its
	 * type, followers and likes updated, while a new row stores the whole item. A null like or an
	 * unknown type writes nothing and only logs.
	 */
	public void saveLike(Like like) {
		String sql = "";
		// Stays empty for the UPDATE, which has no placeholders; the INSERT binds the name fields
		// to its question marks.
		Object[] names = {};
		Log.e("DManager.saveLike", "like="+(like!=null ? ""+like.getId(): "null"));
		if (like!=null	&& new Video().getType().equals(like.getType()))	{
			try {
			Log.e("DManager.saveLike", "like.getLikable="+like.getLikable());
			Video track = (Video)like.getLikable();
			String[] culumns = {DBHelper.ID_COLUMN_KEY};
			Cursor cursor = db.query(DBHelper.LIKE_TABLE_KEY, culumns,
					DBHelper.ID_COLUMN_KEY + "='" + like.getId() + "'", null,
					null, null, null);
			if (cursor!=null && cursor.moveToNext()) {
				sql = "UPDATE "+DBHelper.LIKE_TABLE_KEY+" SET "
						+ DBHelper.TYPE_COLUMN_KEY + " ='" + like.getType()	+ "', "
						+ DBHelper.FOLLOWERS_COLUMN_KEY + " ='" + like.getFollowers() + "', "
						+ DBHelper.LIKES_COLUMN_KEY + " ='" + like.getLikes() + "' "
						+ "WHERE  " 
						+ DBHelper.ID_COLUMN_KEY + " ='" + like.getId()
						+ "'";
			} else {
				// Four bound values fill the four ? in order: track name, album name, artist name,
				// country name; the other fields are written into the SQL text, and the album
				// tracks count is 0.
				names = new Object[] { track.getTrackName(), track.getAlbumName(), track.getArtistName(), track.getCountryName() };
				sql = "" +
						 "INSERT INTO " 
						+DBHelper.LIKE_TABLE_KEY+"("
						+DBHelper.ID_COLUMN_KEY+","
						+DBHelper.TYPE_COLUMN_KEY+","
						+DBHelper.FOLLOWERS_COLUMN_KEY+","
						+DBHelper.LIKES_COLUMN_KEY+","
						+DBHelper.TRACK_ID_COLUMN_KEY+","
						+DBHelper.TRACK_NAME_COLUMN_KEY+"  ,"
						+DBHelper.TRACK_LYRICS_AR+","
						+DBHelper.TRACK_LYRICS_EN+","
						+DBHelper.TRACK_LYRICS_FR+","
						+DBHelper.TRACK_LYRICS_TR+","
						+DBHelper.TRACK_YOUTUBE + ", "
						+DBHelper.TRACK_URL_ON_WEBSITE+", "
						+DBHelper.VIDEO_URL_ON_WEBSITE+","
						+DBHelper.ALBUM_ID_COLUMN_KEY+","
						+DBHelper.ALBUM_NAME_COLUMN_KEY+","
						+DBHelper.ALBUM_TRACKS_COUNT+", "
						+DBHelper.ALBUM_URL_ON_WEBSITE+","
						+DBHelper.ARTIST_ID_COLUMN_KEY+","
						+DBHelper.ARTIST_NAME_COLUMN_KEY+","
						+DBHelper.COUNTRY_ID_COLUMN_KEY+","
						+DBHelper.COUNTRY_NAME_COLUMN_KEY+","
						+DBHelper.RELEASE_ON_COLUMN_KEY+","
						+DBHelper.YEAR_COLUMN_KEY+","
						+DBHelper.DURATION_COLUMN_KEY+","
						+DBHelper.THUMB_URL_COLUMN_KEY+") "
						
						+"VALUES (" 
						+"'" + like.getId() + "'," 
						+"         '" + like.getType() + "',"
						+"    " + like.getFollowers() + ","
						+"         " + like.getLikes() + ","
						+"        '" + track.getTrackId() + "',"
						+"          ?,"
						+ (track.isLyricsAr() ? 1 : 0) + "," 
						+ (track.isLyricsEn() ? 1 : 0) + ","
						+ (track.isLyricsFr() ? 1 : 0) + ","
						+ (track.isLyricsTr() ? 1 : 0) + ","
						+"  '" + track.getYoutube() + "',"
						+"'" + track.getTrackUrlOnWebSite() + "',"
						+"'" + track.getVideoUrlOnWebSite() + "',"
						+"        '" + track.getAlbumId() + "',"
						+"        ?,"
						+"                              0,"
						+"'" + track.getAlbumUrlOnWebSite() + "',"
						+"        '" + track.getArtistId() + "',"
						+"        ?,"
						+"           '" + track.getPaysId() + "',"
						+"           ?,"
						+"        '" + track.getReleaseOn() + "',"
						+"         " + track.getYear() + ","
						+"         " + track.getDuration() + ","
						+" '" + track.getThumbAlbumPhoto() + "'" 
						+")";
			}
			// The same call runs whichever statement was built; names is empty for the update.
			db.execSQL(sql, names);
			if (cursor != null) {
				cursor.close();
			} } catch (Exception e1) { 
				// On any error the method tries the like table CREATE and then the full insert; if
				// the CREATE or insert throws, that error is logged and nothing is written.
				Log.e("saveLike", "Exception e1="+e1);
				Log.e("DManager.saveLike", "like.getLikable="+like.getLikable());
				Video track = (Video)like.getLikable();
				try {
					db.execSQL(DBHelper.LIKE_TABLE_CREATE);
					names = new Object[] { track.getTrackName(), track.getAlbumName(), track.getArtistName(), track.getCountryName() };
					sql = "" +
							 "INSERT INTO " 
							+DBHelper.LIKE_TABLE_KEY+"("
							+DBHelper.ID_COLUMN_KEY+","
							+DBHelper.TYPE_COLUMN_KEY+","
							+DBHelper.FOLLOWERS_COLUMN_KEY+","
							+DBHelper.LIKES_COLUMN_KEY+","
							+DBHelper.TRACK_ID_COLUMN_KEY+","
							+DBHelper.TRACK_NAME_COLUMN_KEY+","
							+DBHelper.TRACK_LYRICS_AR+","
							+DBHelper.TRACK_LYRICS_EN+","
							+DBHelper.TRACK_LYRICS_FR+","
							+DBHelper.TRACK_LYRICS_TR+","
							+DBHelper.TRACK_YOUTUBE + ", "
							+DBHelper.TRACK_URL_ON_WEBSITE+", "
							+DBHelper.VIDEO_URL_ON_WEBSITE+","
							+DBHelper.ALBUM_ID_COLUMN_KEY+","
							+DBHelper.ALBUM_NAME_COLUMN_KEY+","
							+DBHelper.ALBUM_TRACKS_COUNT+", "
							+DBHelper.ALBUM_URL_ON_WEBSITE+","
							+DBHelper.ARTIST_ID_COLUMN_KEY+","
							+DBHelper.ARTIST_NAME_COLUMN_KEY+","
							+DBHelper.COUNTRY_ID_COLUMN_KEY+","
							+DBHelper.COUNTRY_NAME_COLUMN_KEY+","
							+DBHelper.RELEASE_ON_COLUMN_KEY+","
							+DBHelper.YEAR_COLUMN_KEY+","
							+DBHelper.DURATION_COLUMN_KEY+","
							+DBHelper.THUMB_URL_COLUMN_KEY+") "
							
							+"VALUES (" 
							+"'" + like.getId() + "'," 
							+"         '" + like.getType() + "',"
							+"     " + like.getFollowers() + " ,"
							+"    \t " + like.getLikes() + ","
							+"        '" + track.getTrackId() + "',"
							+"        ?,"
							+ (track.isLyricsAr() ? 1 : 0) + "," 
							+ (track.isLyricsEn() ? 1 : 0) + ","
							+ (track.isLyricsFr() ? 1 : 0) + ","
							+ (track.isLyricsTr() ? 1 : 0) + ","
							+"  '" + track.getYoutube() + "',"
							+"'" + track.getTrackUrlOnWebSite() + "',"
							+"'" + track.getVideoUrlOnWebSite() + "',"
							+"        '" + track.getAlbumId() + "',"
							+"        ?,"
							+"                              0,"
							+"'" + track.getAlbumUrlOnWebSite() + "',"
							+"        '" + track.getArtistId() + "',"
							+"        ?,"
							+"           '" + track.getPaysId() + "',"
							+"           ?,"
							+"        '" + track.getReleaseOn() + "',"
							+"         " + track.getYear() + ","
							+"         " + track.getDuration() + ","
							+" '" + track.getThumbAlbumPhoto() + "'" 
							+")";
					db.execSQL(sql, names);					
				} catch (Exception e2) {
					Log.e("saveLike", "Exception e2="+e2);
				}
			}
		} else if (like!=null && new Track().getType().equals(like.getType())) {
			try {
				Log.e("DManager.saveLike", "like.getLikable="+like.getLikable());
				Log.e("DManager.db", ""+db);
				// A track like is stored with the video type when isVideoNotAudio is true, so
				// getLikes will later rebuild it as a Video.
				Track track = (Track)like.getLikable();
				String[] culumns = {DBHelper.ID_COLUMN_KEY};
				Cursor cursor = db.query(DBHelper.LIKE_TABLE_KEY, culumns,
						DBHelper.ID_COLUMN_KEY + "='" + like.getId() + "'", null,
						null, null, null);
				if (cursor!=null && cursor.moveToNext()) {
					sql = "UPDATE "+DBHelper.LIKE_TABLE_KEY
							+" SET "
							+ DBHelper.TYPE_COLUMN_KEY + " ='" + (track.isVideoNotAudio() ? (new Video().getType()) : like.getType())	+ "', "
							+ DBHelper.FOLLOWERS_COLUMN_KEY + " ='" + like.getFollowers() + "', "
							+ DBHelper.LIKES_COLUMN_KEY + " ='" + like.getLikes() + "' "
							+ "WHERE  "
							+ DBHelper.ID_COLUMN_KEY + " ='" + like.getId() + "'";
				} else {
					// Same four bound names as the video branch: track, album, artist and country
					// name.
					names = new Object[] { track.getTrackName(), track.getAlbumName(), track.getArtistName(), track.getCountryName() };
					sql = "" +
							 "INSERT INTO " 
							+DBHelper.LIKE_TABLE_KEY+"("
							+DBHelper.ID_COLUMN_KEY+","
							+"                                                  "
							+DBHelper.TYPE_COLUMN_KEY+","
							+DBHelper.FOLLOWERS_COLUMN_KEY+","
							+DBHelper.LIKES_COLUMN_KEY+","
							+DBHelper.TRACK_ID_COLUMN_KEY+","
							+DBHelper.TRACK_NAME_COLUMN_KEY+"  ,"
							+DBHelper.TRACK_LYRICS_AR+","
							+DBHelper.TRACK_LYRICS_EN+","
							+DBHelper.TRACK_LYRICS_FR+","
							+DBHelper.TRACK_LYRICS_TR+","
							+DBHelper.TRACK_YOUTUBE + ", "
							+DBHelper.TRACK_URL_ON_WEBSITE+", "
							+DBHelper.VIDEO_URL_ON_WEBSITE+","
							+DBHelper.ALBUM_ID_COLUMN_KEY+","
							+DBHelper.ALBUM_NAME_COLUMN_KEY+","
							+DBHelper.ALBUM_TRACKS_COUNT+", "
							+DBHelper.ALBUM_URL_ON_WEBSITE+","
							+DBHelper.ARTIST_ID_COLUMN_KEY+","
							+DBHelper.ARTIST_NAME_COLUMN_KEY+","
							+DBHelper.COUNTRY_ID_COLUMN_KEY+","
							+DBHelper.COUNTRY_NAME_COLUMN_KEY+","
							+DBHelper.RELEASE_ON_COLUMN_KEY+","
							+DBHelper.YEAR_COLUMN_KEY+","
							+DBHelper.DURATION_COLUMN_KEY+","
							+DBHelper.THUMB_URL_COLUMN_KEY+") "
							
							+"VALUES (     '" + like.getId() + "'," 
							+"'" + (track.isVideoNotAudio() ? (new Video().getType()) : like.getType()) + "',"
							+"      " + like.getFollowers() + ","
							+"       " + like.getLikes() + ","
							+"        '" + track.getTrackId() + "',"
							+"          ?,"
							+ (track.isLyricsAr() ? 1 : 0) + "," 
							+ (track.isLyricsEn() ? 1 : 0) + ","
							+ (track.isLyricsFr() ? 1 : 0) + ","
							+ (track.isLyricsTr() ? 1 : 0) + ","
							+"  '" + track.getYoutube() + "',"
							+"'" + track.getTrackUrlOnWebSite() + "',"
							+"'" + track.getVideoUrlOnWebSite() + "',"
							+"        '" + track.getAlbumId() + "',"
							+"        ?,"
							+"                              0,"
							+"'" + track.getAlbumUrlOnWebSite() + "',"
							+"        '" + track.getArtistId() + "',"
							+"        ?,"
							+"           '" + track.getPaysId() + "',"
							+"           ?,"
							+"        '" + track.getReleaseOn() + "',"
							+"         " + track.getYear() + ","
							+"         " + track.getDuration() + ","
							+" '" + track.getThumbAlbumPhoto() + "'" 
							+")";
				}
				db.execSQL(sql, names);
				if (cursor != null) {
					cursor.close();
				} } catch (Exception e1) { 
					// Same fallback as the video branch: CREATE the like table, then insert the
					// full row, logging a failure.
					Log.e("saveLike", "Exception e3="+e1);
					Log.e("DManager.saveLike", "like.getLikable="+like.getLikable());
					Track track = (Track)like.getLikable();
					try {
						db.execSQL(DBHelper.LIKE_TABLE_CREATE);
						names = new Object[] { track.getTrackName(), track.getAlbumName(), track.getArtistName(), track.getCountryName() };
						sql = "" +
								 "INSERT INTO " 
								+DBHelper.LIKE_TABLE_KEY+"("
								+DBHelper.ID_COLUMN_KEY+","
								+DBHelper.TYPE_COLUMN_KEY+","
								+DBHelper.FOLLOWERS_COLUMN_KEY+","
								+DBHelper.LIKES_COLUMN_KEY+","
								+DBHelper.TRACK_ID_COLUMN_KEY+","
								+DBHelper.TRACK_NAME_COLUMN_KEY+"  ,"
								+DBHelper.TRACK_LYRICS_AR+","
								+DBHelper.TRACK_LYRICS_EN+","
								+DBHelper.TRACK_LYRICS_FR+","
								+DBHelper.TRACK_LYRICS_TR+","
								+DBHelper.TRACK_YOUTUBE + ", "
								+DBHelper.TRACK_URL_ON_WEBSITE+", "
								+DBHelper.VIDEO_URL_ON_WEBSITE+","
								+DBHelper.ALBUM_ID_COLUMN_KEY+","
								+DBHelper.ALBUM_NAME_COLUMN_KEY+","
								+DBHelper.ALBUM_TRACKS_COUNT+", "
								+DBHelper.ALBUM_URL_ON_WEBSITE+","
								+DBHelper.ARTIST_ID_COLUMN_KEY+","
								+DBHelper.ARTIST_NAME_COLUMN_KEY+","
								+DBHelper.COUNTRY_ID_COLUMN_KEY+","
								+DBHelper.COUNTRY_NAME_COLUMN_KEY+","
								+DBHelper.RELEASE_ON_COLUMN_KEY+","
								+DBHelper.YEAR_COLUMN_KEY+","
								+DBHelper.DURATION_COLUMN_KEY+","
								+DBHelper.THUMB_URL_COLUMN_KEY+") "
								
								+"VALUES ('" + like.getId() + "'," 
								+"         '" + (track.isVideoNotAudio() ? (new Video().getType()) : like.getType()) + "',"
								+"      " + like.getFollowers() + ","
								+"       " + like.getLikes() + ","
								+"        '" + track.getTrackId() + "',"
								+"          ?,"
								+ (track.isLyricsAr() ? 1 : 0) + "," 
								+ (track.isLyricsEn() ? 1 : 0) + ","
								+ (track.isLyricsFr() ? 1 : 0) + ","
								+ (track.isLyricsTr() ? 1 : 0) + ","
								+"  '" + track.getYoutube() + "',"
								+"'" + track.getTrackUrlOnWebSite() + "',"
								+"'" + track.getVideoUrlOnWebSite() + "',"
								+"        '" + track.getAlbumId() + "',"
								+"        ?,"
								+"                              0,"
								+"'" + track.getAlbumUrlOnWebSite() + "',"
								+"        '" + track.getArtistId() + "',"
								+"        ?,"
								+"           '" + track.getPaysId() + "',"
								+"           ?,"
								+"        '" + track.getReleaseOn() + "',"
								+"         " + track.getYear() + ","
								+"         " + track.getDuration() + ","
								+" '" + track.getThumbAlbumPhoto() + "'" 
								+")";
						db.execSQL(sql, names);					
					} catch (Exception e41) {
						Log.e("saveLike", "Exception e4="+e41);
					}
				}			
		} else if (like!=null && new Album().getType().equals(like.getType())) {
			try {
				Log.e("DManager.saveLike", "like.getLikable="+like.getLikable());
				// Album likes fill the track-only columns with empty text and zero flags and bind
				// three names: album, artist, country.
				Album album = (Album) like.getLikable();
				String[] culumns = {DBHelper.ID_COLUMN_KEY};
				Cursor cursor = db.query(DBHelper.LIKE_TABLE_KEY, culumns,
						DBHelper.ID_COLUMN_KEY + "='" + like.getId() + "'", null,
						null, null, null);
				if (cursor!=null && cursor.moveToNext()) {
					sql = "UPDATE "+DBHelper.LIKE_TABLE_KEY+" SET "
							+ DBHelper.TYPE_COLUMN_KEY + " ='" + like.getType()	+ "', "
							+ DBHelper.FOLLOWERS_COLUMN_KEY + " ='" + like.getFollowers() + "', "
							+ DBHelper.LIKES_COLUMN_KEY + " ='" + like.getLikes() + "' "
							+ "WHERE  "
							+ DBHelper.ID_COLUMN_KEY + " ='" + like.getId()
							+ "'";
				} else {
					// Three values for three ?: album name, artist name, country name; the release
					// column is written as empty text and the tracks count comes from the album.
					names = new Object[] { album.getAlbumName(), album.getArtistName(), album.getCountryName() };
					sql = "" +
							 "INSERT INTO " 
							+DBHelper.LIKE_TABLE_KEY+"("
							+DBHelper.ID_COLUMN_KEY+","
							+DBHelper.TYPE_COLUMN_KEY+","
							+DBHelper.FOLLOWERS_COLUMN_KEY+","
							+DBHelper.LIKES_COLUMN_KEY+","
							+DBHelper.TRACK_ID_COLUMN_KEY+","
							+DBHelper.TRACK_NAME_COLUMN_KEY+","
							+DBHelper.TRACK_LYRICS_AR+","
							+DBHelper.TRACK_LYRICS_EN+","
							+DBHelper.TRACK_LYRICS_FR+","
							+DBHelper.TRACK_LYRICS_TR+","
							+DBHelper.TRACK_YOUTUBE + ", "
							+DBHelper.TRACK_URL_ON_WEBSITE+", "
							+DBHelper.VIDEO_URL_ON_WEBSITE+","
							+DBHelper.ALBUM_ID_COLUMN_KEY+","
							+DBHelper.ALBUM_NAME_COLUMN_KEY+","
							+DBHelper.ALBUM_TRACKS_COUNT+", "
							+DBHelper.ALBUM_URL_ON_WEBSITE+","
							+DBHelper.ARTIST_ID_COLUMN_KEY+","
							+DBHelper.ARTIST_NAME_COLUMN_KEY+","
							+DBHelper.COUNTRY_ID_COLUMN_KEY+","
							+DBHelper.COUNTRY_NAME_COLUMN_KEY+","
							+DBHelper.RELEASE_ON_COLUMN_KEY+","
							+DBHelper.YEAR_COLUMN_KEY+","
							+DBHelper.DURATION_COLUMN_KEY+","
							+DBHelper.THUMB_URL_COLUMN_KEY+") "
							
							+"VALUES (     '" + like.getId() + "',"
							+"    '" + like.getType() + "',"
							+"      " + like.getFollowers() + ","
							+"       " + like.getLikes() + ","
							+"                              '',"
							+"                                '',"	
							+"                           0," 
							+"                           0,"
							+"                           0,"
							+"                           0,"
							+"                        '',"
							+"                                '',"
							+"                                '',"
							+"        '" + album.getAlbumId() + "',"
							+"        ?,"
							+"     " + album.getTracksCount() + ","
							+"'" + album.getAlbumUrlOnWebSite() + "',"
							+"        '" + album.getArtistId() + "',"
							+"        ?,"
							+"           '" + album.getCountryId() + "',"
							+"           ?,"
							+"                          '',"
							+"         " + album.getYear() + ","
							+"         " + album.getDuration() + ","
							+" '" + album.getThumbnailUrl() + "'" 
							+")";
				}
				db.execSQL(sql, names);
				if (cursor != null) {
					cursor.close();
				} } catch (Exception e1) {
					// Same fallback for albums: CREATE the like table, then insert the full row,
					// logging a failure.
					Log.e("saveLike", "Exception e5="+e1);
					try { 
						Log.e("DManager.saveLike", "like.getLikable="+like.getLikable());
						Album album = (Album) like.getLikable();
						db.execSQL(DBHelper.LIKE_TABLE_CREATE);
						names = new Object[] { album.getAlbumName(), album.getArtistName(), album.getCountryName() };
						sql = "" +
								 "INSERT INTO " 
								+DBHelper.LIKE_TABLE_KEY+"("
								+DBHelper.ID_COLUMN_KEY+","
								+DBHelper.TYPE_COLUMN_KEY+","
								+DBHelper.FOLLOWERS_COLUMN_KEY+","
								+DBHelper.LIKES_COLUMN_KEY+","
								+DBHelper.TRACK_ID_COLUMN_KEY+","
								+DBHelper.TRACK_NAME_COLUMN_KEY+","
								+DBHelper.TRACK_LYRICS_AR+","
								+DBHelper.TRACK_LYRICS_EN+","
								+DBHelper.TRACK_LYRICS_FR+","
								+DBHelper.TRACK_LYRICS_TR+","
								+DBHelper.TRACK_YOUTUBE + ", "
								+DBHelper.TRACK_URL_ON_WEBSITE+", "
								+DBHelper.VIDEO_URL_ON_WEBSITE+","
								+DBHelper.ALBUM_ID_COLUMN_KEY+","
								+DBHelper.ALBUM_NAME_COLUMN_KEY+","
								+DBHelper.ALBUM_TRACKS_COUNT+", "
								+DBHelper.ALBUM_URL_ON_WEBSITE+","
								+DBHelper.ARTIST_ID_COLUMN_KEY+","
								+DBHelper.ARTIST_NAME_COLUMN_KEY+","
								+DBHelper.COUNTRY_ID_COLUMN_KEY+","
								+DBHelper.COUNTRY_NAME_COLUMN_KEY+","
								+DBHelper.RELEASE_ON_COLUMN_KEY+","
								+DBHelper.YEAR_COLUMN_KEY+","
								+DBHelper.DURATION_COLUMN_KEY+","
								+DBHelper.THUMB_URL_COLUMN_KEY+") "
								
								+"VALUES (     '" + like.getId() + "',"
								+"    '" + like.getType() + "',"
								+"      " + like.getFollowers() + ","
								+"       " + like.getLikes() + ","
								+"                              '',"
								+"                                '',"	
								+"                           0," 
								+"                           0,"
								+"                           0,"
								+"                           0,"
								+"                        '',"
								+"                                '',"
								+"                                '',"
								+"        '" + album.getAlbumId() + "',"
								+"        ?,"
								+"     " + album.getTracksCount() + ","
								+"'" + album.getAlbumUrlOnWebSite() + "',"
								+"        '" + album.getArtistId() + "',"
								+"        ?,"
								+"           '" + album.getCountryId() + "',"
								+"           ?,"
								+"                          '',"
								+"         " + album.getYear() + ","
								+"         " + album.getDuration() + ","
								+"    '" + album.getThumbnailUrl() + "'" 
								+")";
						db.execSQL(sql, names);					
					} catch (Exception e6) {
						Log.e("saveLike", "Exception e6="+e6);
					}
				}
		}
		// Logs the last SQL built, which is empty when no branch matched.
		Log.e("saveLike.request", ""+sql);
	}
	
	/**
	 * Deletes the like row with this id; any error is ignored.
	 */
	public void deleteLike(Like like) {
		try {
			String sql = "DELETE FROM " + DBHelper.LIKE_TABLE_KEY
					+ " WHERE  " 
					+ DBHelper.ID_COLUMN_KEY + " ='" + like.getId()
					+ "'";
			db.execSQL(sql);	
		} catch (Exception e) {
		}
	}
	
	/**
	 * Empties the like table, ignoring any error.
	 */
	public void deleteAllLikes() { 
		 Log.e("DManager", "deleteAllLikes");
		try {							
			String sql = "DELETE FROM " + DBHelper.LIKE_TABLE_KEY + " ";
			db.execSQL(sql);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * True when a like row with this id exists; false when none exists or the query throws.
	 */
	public boolean isLiked(String id) {
		try {
			String[] culumns = { 
				DBHelper.ID_COLUMN_KEY
				};
			Cursor cursor = db.query(DBHelper.LIKE_TABLE_KEY, culumns,
					DBHelper.ID_COLUMN_KEY+"='"+id+"'",
					null, null, null, null);
			if (cursor.moveToNext()) {
				if (cursor != null) {
					cursor.close();
				}
				return true;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch(Exception e) {
			Log.e("Exception", ""+e);
		}
		return false;
	}
	
	/**
	 * Inserts a user row with an empty password when no row holds these credentials; an existing
	 * row with the same credentials is left as it is, even under another login. On failure the
	 * user table CREATE and the insert are tried once.
	 */
	public void saveUserFromFacebook(String login, String credentials) {
		try {
			String[] culumns = { DBHelper.USER_NAME_COLUMN_KEY };
			Cursor cursor = db.query(DBHelper.USER_TABLE_KEY, culumns,
					DBHelper.USER_CREDENTIALS_COLUMN_KEY+"='"+
							credentials+"'", null, null, null, DBHelper.USER_NAME_COLUMN_KEY);
			if (!cursor.moveToNext()) {
				db.execSQL("INSERT INTO "+DBHelper.USER_TABLE_KEY+" "+
						"VALUES ('"+login+"','','"+credentials+"')");
			}
			if (cursor != null) {
				cursor.close();
			}			
		} catch (Exception e1) {
			try {
				db.execSQL(DBHelper.USER_TABLE_CREATE);
				db.execSQL("INSERT INTO "+DBHelper.USER_TABLE_KEY+" "+
						"VALUES ('"+login+"','','"+credentials+"')");
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Lists logins, sorted, of users whose stored password is longer than one character, so users
	 * saved with an empty password are left out. Returns null when the query throws, after trying
	 * to open the database and create the user table.
	 */
	public ArrayList<String> getAllUsersLogin() {
		try {
			ArrayList<String> userList = new ArrayList<String>();
			String[] culumns = { DBHelper.USER_NAME_COLUMN_KEY, 
					DBHelper.USER_PASS_COLUMN_KEY,
					DBHelper.USER_CREDENTIALS_COLUMN_KEY };
			Cursor cursor = db.query(DBHelper.USER_TABLE_KEY, culumns, null, null,
					null, null, DBHelper.USER_NAME_COLUMN_KEY);
			while (cursor.moveToNext()) {
				// getString(1) is the stored hash; the length test is what leaves out empty
				// passwords.
				if (cursor.getString(1)!=null && cursor.getString(1).length()>1) {
					String name = cursor.getString(0);
					userList.add(name);
				}
			}
			if (cursor != null) {
				cursor.close();
			}			
			return userList;			
		} catch (Exception e1) {
			try {
				if (db == null)
					db = dbHelper.getWritableDatabase();		
				db.execSQL(DBHelper.USER_TABLE_CREATE);
			} catch (Exception e) {			}
		}
		return null;
	}
	
	/**
	 * Returns the first user row for the login, with the stored hash in the password field, or
	 * null when there is none or the query throws.
	 */
	public User getUserLogin(String login) {
		try {
			String[] culumns = { DBHelper.USER_NAME_COLUMN_KEY, 
					DBHelper.USER_PASS_COLUMN_KEY,
					DBHelper.USER_CREDENTIALS_COLUMN_KEY };
			Cursor cursor = db.query(DBHelper.USER_TABLE_KEY, culumns, 
					"user_name=?", new String[] { login }, null, null, DBHelper.USER_NAME_COLUMN_KEY);
			if (cursor.moveToNext()) {
				User user = new User();
				user.setLogin(cursor.getString(0));
				user.setPassword(cursor.getString(1));
				user.setCredentials(cursor.getString(2));
				return user;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e1) {
			try {
				if (db == null)
					db = dbHelper.getWritableDatabase();		
				db.execSQL(DBHelper.USER_TABLE_CREATE);
			} catch (Exception e) {			}
		}
		return null;
	}
	
	/**
	 * Checks a login and plain password by hashing the password the way saveUser does and matching
	 * both columns; returns null when nothing matches.
	 */
	public User getUserByLoginAndPass(String login, String pass) {
		try {
			String[] culumns = { DBHelper.USER_NAME_COLUMN_KEY, 
					DBHelper.USER_PASS_COLUMN_KEY,
					DBHelper.USER_CREDENTIALS_COLUMN_KEY };
			Cursor cursor = db.query(DBHelper.USER_TABLE_KEY, culumns, 
					"user_name=? AND user_pass=?", new String[] { login, hashPassword(login, pass) }, null, null, DBHelper.USER_NAME_COLUMN_KEY);
			if (cursor.moveToNext()) {
				User user = new User();
				user.setLogin(cursor.getString(0));
				user.setPassword(cursor.getString(1));
				user.setCredentials(cursor.getString(2));
				return user;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e1) {
			try {
				if (db == null)
					db = dbHelper.getWritableDatabase();		
				db.execSQL(DBHelper.USER_TABLE_CREATE);
			} catch (Exception e) {			}
		}
		return null;
	}
	
	/**
	 * Same lookup by login alone; this overload takes no password.
	 */
	public User getUserByLoginAndPass(String login) {
		try {
			String[] culumns = { DBHelper.USER_NAME_COLUMN_KEY, 
					DBHelper.USER_PASS_COLUMN_KEY,
					DBHelper.USER_CREDENTIALS_COLUMN_KEY };
			Cursor cursor = db.query(DBHelper.USER_TABLE_KEY, culumns, 
					"user_name=? ", new String[] { login }, null, null, DBHelper.USER_NAME_COLUMN_KEY);
			if (cursor.moveToNext()) {
				User user = new User();
				user.setLogin(cursor.getString(0));
				user.setPassword(cursor.getString(1));
				user.setCredentials(cursor.getString(2));
				return user;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e1) {
			try {
				if (db == null)
					db = dbHelper.getWritableDatabase();		
				db.execSQL(DBHelper.USER_TABLE_CREATE);
			} catch (Exception e) {			}
		}
		return null;
	}
	
	/**
	 * What is kept of a password, here and in the preferences: PBKDF2 over it, salted with the
	 * login, so that the password itself is never stored.
	 */
	public static String hashPassword(String login, String pass) {
		// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key; the login's UTF-8 bytes are
		// the salt, so the same password gives different hashes under different logins.
		try {
			PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), login.getBytes("UTF-8"), 10000, 256);
			// The key bytes are read as a positive number and written as lowercase hex, so leading
			// zero bytes are dropped and the text can be shorter than 64 characters; any error
			// returns an empty string.
			return new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()).toString(16);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Names the database copy after the MD5 of the given text in hex. The digest is read as a
	 * signed BigInteger, so the text can begin with a minus sign; if MD5 is unavailable the input
	 * comes back unchanged.
	 */
	private static String getHash(String url) {
		try {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(url.getBytes());
		url = new BigInteger(digest.digest()).toString(16);
		} catch(NoSuchAlgorithmException e) {
		}
		return url;
	}
	

	/**
	 * Copies the live database file into the app files folder under the hashed name, after
	 * deleting older copies in the external folder under both the plain and the hashed name; any
	 * error is ignored.
	 */
	public void cipherBaseFile()
	{
		File file = null;
		File chipheredFile = null;
		try
		{
		 // getDatabasePath gives the file DBHelper uses, whether or not it exists; nothing is
		 // copied when it does not.
		 file = context.getDatabasePath(DATABASE_NAME);
		
		 File folder = new File("/sdcard/Yala");
		 
		 if (!folder.exists()) {
			 folder.mkdir();
		 }
		
		 chipheredFile = new File("/sdcard/Yala/"+DATABASE_NAME);
		
		if (chipheredFile.exists())
		{
			chipheredFile.delete();
		}

		 chipheredFile = new File("/sdcard/Yala/"+getHash(DATABASE_NAME));
		
		if (chipheredFile.exists())
		{
			chipheredFile.delete();
		}
		 // the copy is kept in the app's own storage, which other apps cannot read
		 chipheredFile = new File(context.getFilesDir(), getHash(DATABASE_NAME));

	 	if (file.exists())
 		{
			InputStream inStream = null;
			FileOutputStream outStream = null;
			
			inStream = (InputStream) new FileInputStream(file);
			outStream = new FileOutputStream(chipheredFile);
			
			// Copies in 20,480-byte chunks, flushing after each; a 30,000-byte file takes reads of
			// 20,480 and 9,520 bytes, and the -1 from read at end of file ends the loop.
			byte[] moove = new byte[20 * 1024];
			int bytesRead = inStream.read(moove);
			while (bytesRead > 0) {
				outStream.write(moove, 0, bytesRead);
				bytesRead = inStream.read(moove);
				outStream.flush();
			}
			outStream.close();
			inStream.close();
 		}	
		}catch(Exception err){}
	}	
	
	/**
	 * Restores the database file from a copy: the external copy with the plain name if it exists,
	 * else the hashed copy in the files folder, written over the database file at a fixed absolute
	 * path. The files-folder case needs the context set by initWithContext.
	 */
	public static void decipherBaseFile()
	{
		File file = null;
		File dechipheredFile = null;	
		try
		{
			 file = new File("/sdcard/Yala/"+DATABASE_NAME);
			
			if (!file.exists())
			{
				 file = new File(context.getFilesDir(), getHash(DATABASE_NAME));
			}
			
			// The target is a fixed absolute path, not the result of getDatabasePath used in
			// cipherBaseFile.
			dechipheredFile = new File("/data/data/fm.yala/databases/"+DATABASE_NAME);		
		
		 	if (file.exists())
		 	{
		 		InputStream inStream = null;
				FileOutputStream outStream = null;
				
				inStream = (InputStream) new FileInputStream(file);
				outStream = new FileOutputStream(dechipheredFile);
				
				byte[] moove = new byte[20 * 1024];
				// Same chunked copy as cipherBaseFile; nothing is written when neither copy
				// exists, and any error is ignored.
				int bytesRead = inStream.read(moove);
				while (bytesRead > 0) {
					outStream.write(moove, 0, bytesRead);
					bytesRead = inStream.read(moove);
					outStream.flush();
				}
				inStream.close();
				inStream.close();
				outStream.close();
		 	}	

			}catch(Exception err){}
	}
	
	
}

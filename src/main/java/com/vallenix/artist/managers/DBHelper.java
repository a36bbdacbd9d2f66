/*
 * Defines the local SQLite schema as column-name constants and CREATE TABLE statements, and hands
 * them to Android's SQLiteOpenHelper. When the database is first created the helper calls
 * onCreate, which creates thirteen tables. When the version given to the constructor is higher
 * than the stored one, it calls onUpgrade, which drops those thirteen tables and calls onCreate
 * again, so an upgrade discards every stored row. clearDatabaseTables empties the same tables but
 * keeps their structure. The public constants give callers the table and column names for their
 * own queries.
 */
package com.vallenix.artist.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	
	/**
	 * Table names. Each one appears in onCreate, clearDatabaseTables and onUpgrade, so a new table
	 * needs its name added in all three places or it will not be created, cleared or dropped.
	 */
	public static String GENRE_TABLE_KEY = "GENRE";
	public static String WEB_RADIO_TABLE_KEY = "WEB_RADIO";
	
	public static String PAYS_TABLE_KEY = "PAYS";
	public static String LAST_SEARCH_TABLE_KEY = "LAST_SEARCH";
	public static String ALBUM_TABLE_KEY = "ALBUM";
	public static String ARTIST_TABLE_KEY = "ARTIST";
	public static String PLAYLIST_TABLE_KEY = "PLAYLIST";
	public static String TRACK_TABLE_KEY = "TRACK";
	public static String IMAGE_TABLE_KEY = "IMAGE";
	public static String STATS_TABLE_KEY = "STATS";
	public static String USER_TABLE_KEY = "USERS";
	public static String USER_PLAYLISTS_TABLE_KEY = "USERS_PLAYLISTS";
	public static String LIKE_TABLE_KEY = "LIKES";
	
	/**
	 * Column names shared across tables: "id", "name" and "slugant" appear in several CREATE
	 * statements, so one constant addresses the matching column in each of them.
	 */
	public static String ID_COLUMN_KEY = "id";
	public static String NAME_COLUMN_KEY = "name";
	public static String TITLE_COLUMN_KEY = "title";
	public static String SLUGANT_COLUMN_KEY = "slugant";
	public static String GENRE_ID_COLUMN_KEY = "genre_id";
	public static String PLAYLIST_ID_COLUMN_KEY = "playlist_id";
	public static String TYPE_COLUMN_KEY = "type";
	public static String FOLLOWERS_COLUMN_KEY = "followers";
	public static String LIKES_COLUMN_KEY = "likes";

	/**
	 * Column in PLAYLIST that holds one of the three states below. Its SQL default of 0 equals
	 * PLAYLIST_IS_NOT_DOWNLOADING, so a row inserted without this column reads as not downloading.
	 */
	public static String PLAYLIST_DOWNLOADING = "downloading";
	
	public static int	PLAYLIST_IS_NOT_DOWNLOADING = 0,
						PLAYLIST_DOWNLOADING_STOPPED = 2,
						PLAYLIST_IS_DOWNLOADING = 1;
	
	public static String PLAYLIST_ORDER = "playlist_order";
	
	public static String TRACK_ORDER = "track_order";
	public static String TRACK_VIDEO = "track_video";
	public static String TRACK_DURATION = "track_duration";	
	public static String TRACK_USER = "user";	
	public static String TRACK_ID_COLUMN_KEY = "track_id";
	public static String TRACK_NAME_COLUMN_KEY = "track_name";
	
	public static String TRACK_LYRICS_AR = "lyrics_ar";
	public static String TRACK_LYRICS_EN = "lyrics_en";
	public static String TRACK_LYRICS_FR = "lyrics_fr";	
	public static String TRACK_LYRICS_TR = "lyrics_tr";
	public static String TRACK_YOUTUBE = "youtube";
	public static String TRACK_URL_ON_WEBSITE = "track_url_on_website";
	public static String VIDEO_URL_ON_WEBSITE = "video_url_on_website";
	
	public static String ALBUM_ID_COLUMN_KEY = "album_id";
	public static String ALBUM_NAME_COLUMN_KEY = "album_name";
	public static String ALBUM_TRACKS_COUNT = "album_tracks_count";
	public static String ALBUM_URL_ON_WEBSITE = "album_url_on_website";
	
	
	public static String RELEASE_ON_COLUMN_KEY = "release_on";
	public static String YEAR_COLUMN_KEY = "year";
	
	public static String DURATION_COLUMN_KEY = "duration";
	
	public static String ARTIST_ID_COLUMN_KEY = "artist_id";
	public static String ARTIST_NAME_COLUMN_KEY = "artist_name";
	
	public static String COUNTRY_ID_COLUMN_KEY = "country_id";
	public static String COUNTRY_NAME_COLUMN_KEY = "country_name";
	
	
	public static String TRACKS_COUNT_COLUMN_KEY = "tracks_count";
	
	/**
	 * Stored in TRACK with no SQL default, so a track inserted without this column holds NULL
	 * there rather than NOT_DOWNLOADED.
	 */
	public static String OFFLINE_COLUMN_KEY = "offline";
	
	//Values for offline column;
	public static int 	NOT_DOWNLOADED = 0,
						DOWNLOADED = 1,
						DOWNLOADING = 2,
						DOWNLOADED_BY_SPONSORS = 3,
						DOWNLOADING_BY_SPONSORS = 4;	
	
	//values for keys at last search table
	public static String
						QUERY_COLUMN_KEY = "query",
						QUERY_RESULTS_COUNT_KEY = "results_count",
						QUERY_DATE_KEY = "query_date";
	
	/**
	 * Columns of USERS. USER_CREDENTIALS_COLUMN_KEY is also a column of USERS_PLAYLISTS, where
	 * each row pairs a credentials value with a playlist id.
	 */
	public static String 
						USER_NAME_COLUMN_KEY = "user_name",
						USER_PASS_COLUMN_KEY = "user_pass",
						USER_CREDENTIALS_COLUMN_KEY = "user_credentials";
	
	//values for keys at images table
	public static String 
						URL_COLUMN_KEY = "url",
						DATA_COLUMN_KEY = "data",
						ALBUM_ID_IMAGE_COLUMN_KEY = "album_id";	
	
	//values for photo url columns
	public static String
						THUMB_URL_COLUMN_KEY = "thumb_url",
						MEDIUM_PHOTO_URL_COLUMN_KEY = "medium_photo_url",
						LARGE_PHOTO_URL_COLUMN_KEY = "large_photo_url",
						ORIGINAL_PHOTO_URL_COLUMN_KEY = "original_photo_url";
	
	
	/**
	 * Columns of STATS. With no unique constraint, each insert adds a new row even when the played
	 * track id is already present.
	 */
	public static String PLAYED_TRACK_ID_COLUMN_KEY = "played_track_id";
	public static String PLAYED_TRACK_DURATION_COLUMN_KEY = "played_track_duration";

	/**
	 * No table here declares a primary key, unique constraint or foreign key, so duplicate ids are
	 * kept as separate rows and the statements in onCreate can run in any order. SQLite gives
	 * VARCHAR(200) columns text affinity and does not enforce the 200 length.
	 */
	private static String GENRE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
												+ GENRE_TABLE_KEY + "(" 
												+ ID_COLUMN_KEY	+ " VARCHAR(200), "
												+ NAME_COLUMN_KEY	+ " TEXT, " 
												+ SLUGANT_COLUMN_KEY	+ " TEXT" 
												+ ")";
	
	private static String WEB_RADIO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
												+ WEB_RADIO_TABLE_KEY + "(" 
												+ ID_COLUMN_KEY	+ " VARCHAR(200), "
												+ TITLE_COLUMN_KEY	+ " TEXT" 
												+ ")";
	
	
	
	
	private static String PAYS_TABLE_CREATE =	"CREATE TABLE IF NOT EXISTS "
												+ PAYS_TABLE_KEY + "(" 
												+ ID_COLUMN_KEY	+ " VARCHAR(200), "
												+ NAME_COLUMN_KEY	+ " TEXT, " 
												+ SLUGANT_COLUMN_KEY	+ " TEXT" 
												+ ")";
	/**
	 * BIGINT gets integer affinity in SQLite, so query_date can hold a full 64-bit long.
	 */
	private static String LAST_SEARCH_CREATE =	"CREATE TABLE IF NOT EXISTS "
				+ 								LAST_SEARCH_TABLE_KEY + "(" 
				+ 								QUERY_COLUMN_KEY	+ " TEXT, "
				+ 								QUERY_RESULTS_COUNT_KEY	+ " INTEGER, " 
				+ 								QUERY_DATE_KEY	+ " BIGINT" 
				+ ")";
	
	private static String ALBUM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ ALBUM_TABLE_KEY + "(" 
			+ ID_COLUMN_KEY	+ " VARCHAR(200), "
			+ ARTIST_ID_COLUMN_KEY	+ " VARCHAR(200), " 
			+ GENRE_ID_COLUMN_KEY	+ " VARCHAR(200), " 
			+ YEAR_COLUMN_KEY	+ " INTEGER, " 
			+ SLUGANT_COLUMN_KEY	+ " TEXT, "
			+ TRACKS_COUNT_COLUMN_KEY	+ " INTEGER, "
			+ ALBUM_NAME_COLUMN_KEY	+ " TEXT, "
			+ THUMB_URL_COLUMN_KEY	+ " TEXT, "
			+ MEDIUM_PHOTO_URL_COLUMN_KEY	+ " TEXT, "
			+ LARGE_PHOTO_URL_COLUMN_KEY	+ " TEXT, "
			+ ORIGINAL_PHOTO_URL_COLUMN_KEY	+ " TEXT"
			+ ")";
	
	/**
	 * albums_count has no constant, so callers must spell the literal column name themselves.
	 */
	private static String ARTIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ ARTIST_TABLE_KEY + "(" 
			+ ID_COLUMN_KEY	+ " VARCHAR(200), "
			+ COUNTRY_ID_COLUMN_KEY	+ " VARCHAR(200), "
			+ SLUGANT_COLUMN_KEY	+ " TEXT, "
			+ "albums_count"	+ " INTEGER, " 
			+ ALBUM_NAME_COLUMN_KEY	+ " TEXT, "
			+ THUMB_URL_COLUMN_KEY	+ " TEXT, "
			+ MEDIUM_PHOTO_URL_COLUMN_KEY	+ " TEXT, "
			+ LARGE_PHOTO_URL_COLUMN_KEY	+ " TEXT, "
			+ ORIGINAL_PHOTO_URL_COLUMN_KEY	+ " TEXT"
			+ ")";
	
	/**
	 * The separators here have no trailing space, giving for example "tracks_count
	 * INTEGER,downloading INTEGER DEFAULT 0,playlist_order INTEGER DEFAULT 0", which SQLite
	 * accepts.
	 */
	private static String PLAYLIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ PLAYLIST_TABLE_KEY + "(" 
			+ ID_COLUMN_KEY	+ " VARCHAR(200), "
			+ NAME_COLUMN_KEY	+ " TEXT, "
			+ TRACKS_COUNT_COLUMN_KEY	+ " INTEGER,"
			+ PLAYLIST_DOWNLOADING + " INTEGER DEFAULT 0,"
			+ PLAYLIST_ORDER + " INTEGER DEFAULT 0"
			+ ")";
	
	/**
	 * track_order, track_video and track_duration read as 0 when an insert leaves them out.
	 * playlist_id ties a track row to a PLAYLIST id, and because nothing is unique the same track
	 * id can appear in more than one row.
	 */
	private static String TRACK_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TRACK_TABLE_KEY + "(" 
			+ ID_COLUMN_KEY	+ " VARCHAR(200), "
			+ PLAYLIST_ID_COLUMN_KEY + " VARCHAR(200), "
			+ NAME_COLUMN_KEY	+ " TEXT, "
			+ ALBUM_ID_COLUMN_KEY	+ " VARCHAR(200), "
			+ ALBUM_NAME_COLUMN_KEY	+ " TEXT, "
			+ ARTIST_ID_COLUMN_KEY	+ " VARCHAR(200), "
			+ ARTIST_NAME_COLUMN_KEY	+ " TEXT, "
			+ OFFLINE_COLUMN_KEY + " INTEGER,"
			+ TRACK_ORDER + " INTEGER DEFAULT 0,"
			+ TRACK_VIDEO + " INTEGER DEFAULT 0,"
			+ TRACK_DURATION + " INTEGER DEFAULT 0,"
			+ TRACK_USER + " VARCHAR(200)"
			+ ")";	
	
	/**
	 * ALBUM_ID_IMAGE_COLUMN_KEY has the same value "album_id" as ALBUM_ID_COLUMN_KEY used here, so
	 * either constant names this column. The data column is a BLOB for raw bytes.
	 */
	private static String IMAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ IMAGE_TABLE_KEY + "(" 
			+ URL_COLUMN_KEY + " TEXT, "
			+ DATA_COLUMN_KEY + " BLOB, "
			+ ALBUM_ID_COLUMN_KEY + " VARCHAR(200)"
			+ ")";	


	private static String STATS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ STATS_TABLE_KEY + "(" 
			+ PLAYED_TRACK_ID_COLUMN_KEY + " VARCHAR(200), "
			+ PLAYED_TRACK_DURATION_COLUMN_KEY + " INTEGER"
			+ ")";	

	public static String USER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ USER_TABLE_KEY + "(" 
			+ USER_NAME_COLUMN_KEY + " VARCHAR(200),"
			+ USER_PASS_COLUMN_KEY + " VARCHAR(200),"
			+ USER_CREDENTIALS_COLUMN_KEY + " VARCHAR(200)"
			+ ")";	

	public static String USER_PLAYLISTS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ USER_PLAYLISTS_TABLE_KEY + "(" 
			+ USER_CREDENTIALS_COLUMN_KEY + " VARCHAR(200),"
			+ PLAYLIST_ID_COLUMN_KEY + " VARCHAR(200)"
			+ ")";	

	/**
	 * LIKES stores an id and type together with track, album, artist and country columns in one
	 * flat row. Its numeric columns default to 0 and its text columns to NULL when an insert
	 * leaves them out.
	 */
	public static String LIKE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ LIKE_TABLE_KEY + "(" 
			+ ID_COLUMN_KEY + " VARCHAR(200),"
			+ TYPE_COLUMN_KEY + " VARCHAR(200),"
			+ FOLLOWERS_COLUMN_KEY + " INTEGER DEFAULT 0,"
			+ LIKES_COLUMN_KEY + " INTEGER DEFAULT 0,"
			+ TRACK_ID_COLUMN_KEY + " VARCHAR(200),"
			+ TRACK_NAME_COLUMN_KEY + " VARCHAR(200),"
			+ TRACK_LYRICS_AR + "  INTEGER DEFAULT 0,"
			+ TRACK_LYRICS_EN + "  INTEGER DEFAULT 0,"
			+ TRACK_LYRICS_FR + "  INTEGER DEFAULT 0,"
			+ TRACK_LYRICS_TR + " INTEGER DEFAULT 0,"
			+ TRACK_YOUTUBE + " VARCHAR(200),"
			+ TRACK_URL_ON_WEBSITE + " VARCHAR(200),"
			+ VIDEO_URL_ON_WEBSITE + " VARCHAR(200),"
			+ ALBUM_ID_COLUMN_KEY + " VARCHAR(200),"
			+ ALBUM_NAME_COLUMN_KEY + " VARCHAR(200),"
			+ ALBUM_TRACKS_COUNT + "  INTEGER DEFAULT 0,"
			+ ALBUM_URL_ON_WEBSITE + " VARCHAR(200),"
			+ ARTIST_ID_COLUMN_KEY + " VARCHAR(200),"
			+ ARTIST_NAME_COLUMN_KEY + " VARCHAR(200),"
			+ COUNTRY_ID_COLUMN_KEY + " VARCHAR(200),"
			+ COUNTRY_NAME_COLUMN_KEY + " VARCHAR(200),"
			+ RELEASE_ON_COLUMN_KEY + " VARCHAR(200),"
			+ YEAR_COLUMN_KEY + "  INTEGER DEFAULT 0,"
			+ DURATION_COLUMN_KEY + "  INTEGER DEFAULT 0,"
			+ THUMB_URL_COLUMN_KEY + " VARCHAR(200)"

			+ ")";			

	/**
	 * Passes every argument unchanged to SQLiteOpenHelper. The version must be at least 1, and
	 * raising it is what makes the helper call onUpgrade on the next open.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * SQLiteOpenHelper calls this once, inside its own transaction, when the database is first
	 * created. IF NOT EXISTS in every statement keeps a repeated call from failing on tables that
	 * already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(USER_TABLE_CREATE);

		db.execSQL(GENRE_TABLE_CREATE);
		db.execSQL(PAYS_TABLE_CREATE);
		db.execSQL(LAST_SEARCH_CREATE);
		db.execSQL(ALBUM_TABLE_CREATE);
		db.execSQL(ARTIST_TABLE_CREATE);
		db.execSQL(PLAYLIST_TABLE_CREATE);
		db.execSQL(TRACK_TABLE_CREATE);
		db.execSQL(IMAGE_TABLE_CREATE);
		db.execSQL(STATS_TABLE_CREATE);
		db.execSQL(WEB_RADIO_TABLE_CREATE);
		db.execSQL(USER_PLAYLISTS_TABLE_CREATE);
		db.execSQL(LIKE_TABLE_CREATE);

	}
	/**
	 * Deletes every row from the thirteen tables but keeps their definitions, so no reopen or
	 * version change is needed afterwards. The caller supplies a writable database.
	 */
	public void clearDatabaseTables(SQLiteDatabase db){
		// The deletes do not run in a transaction. If one throws, the tables before it are already
		// empty and the ones after it are untouched, and the exception is discarded with no return
		// value to tell the caller.
		try{
			db.execSQL("DELETE FROM "+GENRE_TABLE_KEY);
			db.execSQL("DELETE FROM "+PAYS_TABLE_KEY);
			db.execSQL("DELETE FROM "+LAST_SEARCH_TABLE_KEY);
			db.execSQL("DELETE FROM "+ALBUM_TABLE_KEY);
			db.execSQL("DELETE FROM "+ARTIST_TABLE_KEY);
			db.execSQL("DELETE FROM "+PLAYLIST_TABLE_KEY);
			db.execSQL("DELETE FROM "+TRACK_TABLE_KEY);
			db.execSQL("DELETE FROM "+IMAGE_TABLE_KEY);
			db.execSQL("DELETE FROM "+STATS_TABLE_KEY);
			db.execSQL("DELETE FROM "+USER_TABLE_KEY);
			db.execSQL("DELETE FROM "+WEB_RADIO_TABLE_KEY);
			db.execSQL("DELETE FROM "+USER_PLAYLISTS_TABLE_KEY);
			db.execSQL("DELETE FROM "+LIKE_TABLE_KEY);
		}catch(Exception e){
		}
	}
	/**
	 * Ignores oldVersion and newVersion. Any upgrade, for example from 3 to 4 or from 1 to 7,
	 * drops all thirteen tables, so every stored row is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE IF EXISTS "+GENRE_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+PAYS_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+LAST_SEARCH_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+ALBUM_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+ARTIST_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+PLAYLIST_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+TRACK_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+IMAGE_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+STATS_TABLE_KEY);
		
		db.execSQL("DROP TABLE IF EXISTS "+USER_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+WEB_RADIO_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+USER_PLAYLISTS_TABLE_KEY);
		db.execSQL("DROP TABLE IF EXISTS "+LIKE_TABLE_KEY);

		
		// Recreates the schema after the drops. Without this call the database would be left at
		// the new version with no tables.
		onCreate(db);

		
	}

}

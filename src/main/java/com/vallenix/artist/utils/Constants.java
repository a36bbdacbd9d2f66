/*
 * Holds app-wide constants: preference defaults, a notification id, navigation category ids,
 * result codes for connection and stats operations, and result codes for playlist operations.
 * Interface fields are implicitly public static final, so the unmodified int declarations are
 * constants too.
 */
package com.vallenix.artist.utils;

public interface Constants {

    public static final String aa = "";
    public static final String ab = "";
    public static final String ac = "";
    public static final String ba = "";
    public static final String bb = "";
    public static final String bc = "";
    public static final String cc = "";
    public static final String dd = "";
    public static final String ee = "";
    public static final String ff = "";
    public static final String gg = "";
    public static final String hh = "";
    public static final String ii = "app";
    public static final String jj = "";
    public static final String kk = "";
    public static final String ll = "";
    public static final String mm = "";
    public static final String nn = "";
    public static final String oo = "";
    public static final String pp = "";
    public static final String qq = "";
    public static final String rr = "";
    public static final String ss = "";
    public static final String tt = "";
    public static final String uu = "";
    public static final String vv = "";


    /**
     * Default values for two boolean settings, used when no stored value exists.
     */
    public static final boolean DefaultPlayOnLockScreen = true;
    public static final boolean DefaultAutocomplateEnable = true;

    // Notification ID
    int NOTIFICATION_ID = 1234;

    // Category Ids
    int CATEGORY_HOME = 0;
    /**
     * Category ids run from 0 to 4 in order, one id per category.
     */
    int CATEGORY_SEARCH = 1;
    int CATEGORY_PLAYLIST = 2;
    int CATEGORY_PLAYER = 3;
    int CATEGORY_SETTING = 4;

    // Codes
    int CONNECTION_SUCCESS = 0;
    /**
     * Codes 1 to 3 match the local error codes in YoauthErrorCodes, and LegalNoticesPopup compares
     * incoming codes against these.
     */
    int CONNECTION_TIMEOUT_ERROR = 1;
    int CONNECTION_ERROR = 2;
    int DATA_PARSING_ERROR = 3;
    int UNKNOWN_ERROR = 4;

    int SEND_STATS_ERROR = 5;
    int PURCHASE_PRODUCT_ERROR = 6;

    /**
     * Playlist result codes take the values 20 to 28 with no repeats: KO 20, creation 21, creation
     * from album 22, add tracks 23, delete 24, rename 25, OK 26, add track 27, ordered 28.
     */
    int OK_ADD_TRACKS_TO_PLAYLIST = 23;// 20 + 3
    /**
     * Evaluates to 23 + 2 = 25.
     */
    int OK_RENAME_PLAYLIST = OK_ADD_TRACKS_TO_PLAYLIST + 2; // + 2
    int OK_DELETE_PLAYLIST = 24;
    int OK_CREATION_PLAYLIST = 21;
    /**
     * Evaluates to 21 + 1 = 22.
     */
    int OK_CREATION_PLAYLIST_FROM_ALBUM = OK_CREATION_PLAYLIST + 1;
    int OK_ADD_TRACK_TO_PLAYLIST = 27;
    /**
     * Evaluates to 27 + 1 = 28.
     */
    int OK_PLAYLIST_ORDRED = OK_ADD_TRACK_TO_PLAYLIST + 1;
    int OK = 26;
    int KO = 20;


}

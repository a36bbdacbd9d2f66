/*
 * Holds the string names used when logging analytics events: event names such as HomeListing or
 * AlbumPlay, parameter keys such as status, reason or mode, and the fixed values those keys take.
 * Every member is a static String except getSortedBy, which turns a listing sort key into the
 * label that is logged for it. Callers read the fields directly by class name, and no member keeps
 * per-instance state. Event names are mostly PascalCase and most keys and values are lowercase.
 * The search keys Letter, Country, Genre and Search Term are capitalized, and a few values contain
 * spaces.
 */
package com.vallenix.artist.model.utils;

public class FlurryEvents {
	/**
	 * Sign-in, sign-up and password-reset event names. Each value is the same text as its field
	 * name.
	 */
	public static String FBAuth = "FBAuth";
	public static String YalaAuth = "YalaAuth";
	public static String YalaSignup = "YalaSignup";
	public static String ForgotPwd = "ForgotPwd";
	public static String YalaSigninStatus = "YalaSigninStatus";
	public static String YalaSignupStatus = "YalaSignupStatus";
	public static String FBSigninStatus = "FBSigninStatus";	
	public static String ReceiveEmailStatus = "ReceiveEmailStatus";	

	public static String BindingStatus = "BindingStatus";
	public static String ForgotPwdStatus = "ForgotPwdStatus";
	
	/**
	 * Key for an outcome parameter, followed by its three values. Succeeded, failed and canceled
	 * are the only status values defined in this class.
	 */
	public static String Status = "status";
	public static String StatusSucceeded = "succeeded";
	public static String StatusFailed = "failed";
	public static String StatusCanceled = "canceled";	
	
	/**
	 * Reason and Code are parameter keys. The fields ending in Reason that follow are the reason
	 * values, written in lowercase camel case.
	 */
	public static String Reason = "reason";
	public static String Code = "code";
	public static String InvalidEmailReason = "invalidEmail";
	public static String InvalidPasswordReason = "invalidPassword";
	public static String NotActivatedReason = "notActivated";
	public static String UnknownReason = "unknown";
	public static String InternetIssueReason = "internetIssue";
	
	public static String EmailAreadyUsedReason = "emailAreadyUsed";
	public static String cantGetEmailReason = "cantGetEmail";
	public static String cantGetFBTokenReason = "cantGetFBToken";
	
	public static String newUser = "newUser";	
	
// Home Listing
	public static String HomeListing = "HomeListing";	
	/**
	 * Key that names which kind of item a listing event concerns, followed by the five item-kind
	 * values.
	 */
	public static String Element = "element";
	public static String Albums = "albums";
	public static String Tracks = "tracks";
	public static String Videos = "videos";
	public static String Artists = "artists";
	public static String News = "news";
	public static String Sort = "sort";
	/**
	 * These sort labels are private, so they can only be read through getSortedBy.
	 */
	private static String SortMostPlayed = "most played";
	private static String SortMostRecents = "most recents";
	private static String SortSuggestions = "suggestions";

	/**
	 * Maps a sort key to the label that is logged. The comparison calls equals on the literal, so
	 * it is case-sensitive and a null sort is accepted. For example, popular gives most played,
	 * new gives most recents, and null, Popular or any other text falls through to suggestions.
	 */
	public static String getSortedBy(String sort){
		if("popular".equals(sort)){
			return SortMostPlayed;
		} else if("new".equals(sort)){
			return SortMostRecents;
		} else {
			return SortSuggestions;
		}
	}
	
// AlbumDetails
	public static String AlbumDetails = "AlbumDetails";
	public static String AlbumPlay = "AlbumPlay";
	public static String AlbumShuffle = "AlbumShuffle";
	public static String AlbumDownload= "AlbumDownload";
	public static String AlbumAddPlaylist = "AlbumAddPlaylist";
	public static String AlbumArtistProfile = "AlbumArtistProfile";
	
// NewsDetails
	public static String NewsDetails = "NewsDetails";
	public static String NewsPlayTrack = "NewsPlayTrack";
	public static String NewsPlayVideo = "NewsPlayVideo";
	
// Sharing
	public static String SharingFB = "SharingFB";
	public static String SharingTW = "SharingTW";
	public static String SharingEmail = "SharingEmail";
	/**
	 * Item-kind values for the sharing events, in singular lowercase, unlike the plural values
	 * used for listings.
	 */
	public static String Album = "album";
	public static String Track = "track";
	public static String Video = "video";
	
	public static String SharingFBResult = "SharingFBResult";
	public static String SharingTWResult = "SharingTWResult";
	public static String SharingEmailResult = "SharingEmailResult";
	/**
	 * Key for a sharing result. Its value is the string true or the string false, not a boolean.
	 */
	public static String Success = "success";
	public static String True = "true";
	public static String False = "false";
	
// APlayerLaunch    
	public static String APlayerLaunch = "APlayerLaunch";
	/**
	 * Key for the player launch mode, which takes the value offline or online.
	 */
	public static String Mode = "mode";
	public static String OfflineMode = "offline";
	public static String OnlineMode = "online";
	
// APlayer
	public static String APlayerAddPlaylist = "APlayerAddPlaylist"; 
	public static String APlayerDownload = "APlayerDownload"; 
	public static String APlayerAirPlay = "APlayerAirPlay"; 
	public static String APlayerSwipe = "APlayerSwipe"; 
	public static String APlayerGo = "APlayerGo"; 
	public static String Photos = "photos"; 
	public static String Lyrics = "lyrics"; 
	public static String Bio = "bio"; 
	public static String APlayerPlaylistQueue = "APlayerPlaylistQueue"; 
	public static String APlayerPlaylistSave = "APlayerPlaylistSave"; 
	
// Artist
	public static String ArtistPlayAll = "ArtistPlayAll"; 
	public static String ArtistAlbumDetail = "ArtistAlbumDetail"; 
	public static String ArtistPhotos = "ArtistPhotos"; 
	
// Search
	public static String Search = "Search"; 
	public static String All = "all"; 
	public static String Countries = "countries"; 
	public static String Genres = "genres";
	
	public static String SearchQuery = "SearchQuery"; 
	/**
	 * SearchTerm, Letter, Country and Genre are capitalized keys, and the SearchTerm text contains
	 * a space, so readers must match them exactly as written.
	 */
	public static String SearchTerm = "Search Term"; 
	
	public static String SearchLetters = "SearchLetters"; 
	public static String Letter = "Letter";
	
	public static String SearchCountries = "SearchCountries"; 
	public static String Country = "Country"; 
	
	public static String SearchGenres = "SearchGenres"; 
	public static String Genre = "Genre"; 
		
// VPlayer
	public static String VPlayer = "VPlayer";
	public static String VPlayerAirPlay = "VPlayerAirPlay";
	public static String VPlayerplaylistQueue = "VPlayerplaylistQueue";
	
// SmartRadio
	public static String SmartRadio = "SmartRadio";
	public static String Artist = "artist";
	
// WebRadio
	public static String WebRadio = "WebRadio";
	public static String RadioName = "radio name";
	
// Setting
	public static String SettingOfflineForce = "SettingOfflineForce";
	/**
	 * Switch values for the forced-offline setting event.
	 */
	public static String Off = "off";
	public static String On = "on";
	
	public static String SettingAudioQuality = "SettingAudioQuality";
	/**
	 * Key for the audio quality event, which takes high, medium or low.
	 */
	public static String Quality = "quality";
	public static String High = "high";
	public static String Medium = "medium";
	public static String Low = "low";
	
	public static String SettingSupport = "SettingSupport";
	
// APlayNow
	public static String APlayNow = "APlayNow";
	
// Playlist
	public static String Playlist = "Playlist";
	public static String Playlists = "playlists";
	public static String Downloads = "downloads";
	public static String Itunes = "itunes";
	
	public static String PlaylistNew = "PlaylistNew";
	public static String PlaylistEdit = "PlaylistEdit";
	public static String PlaylistTunesPlay = "PlaylistTunesPlay";
	public static String PlaylistDetails = "PlaylistDetails";
	public static String PlaylistDetailsShuffle = "PlaylistDetailsShuffle";
	
	public static String PlaylistDetailsRename = "PlaylistDetailsRename";
	public static String PlaylistDetailsEdit = "PlaylistDetailsEdit";
	public static String PlaylistDetailsDownload = "PlaylistDetailsDownload";
	public static String PlaylistDetailsPlay = "PlaylistDetailsPlay";
	
// Connections
	public static String AppLoseConnection = "AppLoseConnection";
	public static String AppRetrieveConnection = "AppRetrieveConnection";

// GadgetPlayer
	public static String GadgetPlayerControl = "GadgetPlayerControl";
	/**
	 * Key for gadget player control events. Its values are show, next, previous, pause and play.
	 */
	public static String Action = "action";
	public static String ActionShow = "show";
	public static String ActionNext = "next";
	public static String ActionPrevious = "previous";
	public static String ActionPause = "pause";
	public static String ActionPlay = "play";
	
}

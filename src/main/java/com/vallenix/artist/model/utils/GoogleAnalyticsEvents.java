/*
 * Holds human-readable strings for analytics events and screen names, grouped by name suffix.
 * Fields ending in Category hold event categories, fields ending in Action hold actions, and
 * fields ending in Label hold labels. The screen names are the fields ending in Screen plus
 * several unsuffixed ones. Values are English text with spaces and capitals, unlike the compact
 * keys in FlurryEvents. Nothing here is computed, and callers read the static fields by class
 * name.
 */
package com.vallenix.artist.model.utils;

public class GoogleAnalyticsEvents {
	/**
	 * The stream actions differ only in the source named at the end of the text: smartradio,
	 * webradio, explore, search, playlist or social radio.
	 */
	public static String StreamsCategory = "Streams";
	public static String StreamATrackFromSmartradioAction = "Stream a Track from smartradio";
	public static String StreamATrackFromWebradioAction = "Stream a Track from webradio";
	public static String StreamATrackFromExploreAction = "Stream a Track from explore";
	public static String StreamATrackFromSearchAction = "Stream a Track from search";
	public static String StreamATrackFromPlaylistAction = "Stream a Track from playlist";
	public static String StreamATrackFromSocialRadioAction = "Stream a Track from social radio";

	public static String DownloadsCategory = "Downloads";
	/**
	 * Download actions for the tethered and sponsored kinds. StartTetheredDownloadAction and
	 * StartSponsoredDownloadAction further down add a Start prefix for the same two kinds.
	 */
	public static String TetheredDownloadAction = "Tethered Download";
	public static String SponsoredDownloadAction = "Sponsored Download";

	public static String ConnectionsCategory = "Connections";
	public static String ConnectByFacebookAction = "Connect by Facebook";
	public static String ConnectByYalaEmailAction = "Connect by Yala email";

	public static String SearchesCategory = "Searches";
	public static String SearchViaSearchEngineAction = "Search via search engine";
	public static String SearchViaGenreAction = "Search via genre";
	public static String SearchViaCountryAction = "Search  via country";
	public static String SearchViaLettersListAction = "Search via letters list";
	public static String SearchViaArtistListAction = "Search via artist list";

	public static String InvitesCategory = "Invites";
	public static String InviteAUserAction = "Invite a User";

	public static String ViaFacebookLabel = "via facebook";
	public static String ViaTwitterLabel = "via twitter";
	public static String ViaEmailLabel = "via email";

	public static String SharesCategory = "Shares";
	public static String ShareATrackAction = "Share a Track";
	public static String ShareAVideoAction = "Share a Video";

	public static String MobileUsageCategory = "Mobile usage";
	/**
	 * The offline-mode toggle action with its two labels. Online and Offline are capitalized here,
	 * while the FlurryEvents mode values are lowercase.
	 */
	public static String ToggleOfflineModeAction = "Toggle offline mode";
	public static String OnlineLabel = "Online";
	public static String OfflineLabel = "Offline";
	public static String PlayATrackOnlineAction = "Play a track online";
	public static String PlayATrackOfflineAction = "Play a track offline";
	public static String PlaySmartradioAction = "Play smartradio";
	public static String PlayWebradioAction = "Play webradio";
	public static String PlaySocialradioAction = "Play socialradio";

	public static String ChangeLanguageAction = "Change language";

	public static String DownloadAlbumAction = "Download album";
	public static String DownloadArtistAction = "Download artist";
	public static String DownloadPlaylistAction = "Download playlist";
	public static String StartTetheredDownloadAction = "Start Tethered Download";
	public static String StartSponsoredDownloadAction = "Start Sponsored Download";
	
	/**
	 * Three ad-network category names. The ad actions and labels below name no network in their
	 * text, so only the category tells the networks apart.
	 */
	public static String admobCategory = "admob_campaign1_android";
	public static String flurryCategory = "flurry_campaign1_android";
	public static String inneractiveCategory = "inneractive_campaign1_android";
	
	public static String AdStartAction = "Start";
	/**
	 * View-progress actions at 25, 50 and 75 percent, plus AdViewed100PercentAction for 100
	 * percent. The text contains the greater-than and percent characters, so any report filter
	 * must match those exact characters.
	 */
	public static String AdViewedGreaterThan25PercentAction = "Viewed > 25%";
	public static String AdViewedGreaterThan50PercentAction = "Viewed > 50%";
	public static String AdViewedGreaterThan75PercentAction = "Viewed > 75%";
	public static String AdViewed100PercentAction = "Viewed 100%";
	public static String AdDownloadAction = "Download";
	public static String AdCancelAction = "Cancel";
	public static String AdClickAction = "Click";
	public static String AdTriggerInterstitialAdAction = "Trigger interstitial ad";

	/**
	 * Labels for where an ad is shown. AdFinishAction is declared among these labels, but its
	 * suffix marks it as an action.
	 */
	public static String AdAppLaunchLabel = "App launch";
	public static String AdForegroundLabel = "Foreground";
	public static String AdScreenLabel = "Screen";
	public static String AdFinishAction = "Finish";
	
	// SCREENS
	public static String HomeScreen = "Home";
	
	public static String SignInScreen = "Sign-in";
	public static String SignUpScreen = "Sign-up";
	public static String ForgetPasswordScreen = "Forget password";
	public static String TutorialScreen = "Tutorial";
	public static String ExploreScreen = "Explore";
	
	/**
	 * Unsuffixed screen names such as Videos, Albums and Photos share field names with
	 * FlurryEvents but hold capitalized text. Qualify them with the class name to get the intended
	 * value.
	 */
	public static String Videos = "Videos";
	public static String Albums = "Albums";
	public static String Tracks = "Tracks";
	public static String Artists = "Artists";
	public static String ArtistScreen = "Artist";
	public static String Photos = "Photos";
	public static String Lyrics = "Lyrics";
	public static String Biography = "Biography";
	public static String AlbumScreen = "Album";
	
	public static String SearchScreen = "Search";
	public static String Universal = "Universal";
	public static String ArtistsByLetter = "Artists by letter";
	public static String Countries = "Countries";
	public static String Genres = "Genres";
	public static String CountryScreen = "Country";
	public static String GenreScreen = "Genre";

	public static String PlaylistsScreen = "Playlists";
	public static String PlaylistScreen = "Playlist";
	public static String LocalMusicScreen = "Local music";
	public static String DownloadsScreen = "Downloads";
	public static String LikesScreen = "Likes";

	public static String SmartRadioScreen = "Smart radio";
	public static String WebradiosScreen = "Webradios";
	/**
	 * The apostrophe in this value is a typographic one, not ASCII. The source must be compiled
	 * with an encoding that preserves it, or the reported text changes.
	 */
	public static String FriendsStationsScreen = "Friend’s stations";

	public static String SettingsScreen = "Settings";
	/**
	 * All five billing screen names begin with the Billing: prefix, so filtering on that prefix
	 * catches every one of them.
	 */
	public static String BillingAvailableProductLinesScreen = "Billing: Available product lines";
	public static String BillingAvailablePaymentMethodsScreen = "Billing: Available payment methods";
	public static String BillingAvailableProductsScreen = "Billing: Available products";
	public static String BillingProductScreen = "Billing: Product";
	public static String BillingUpgradedPage = "Billing: Upgraded page";
	public static String Support = "Support";
	public static String LegalTermsScreen = "Legal terms";

	public static String NowPlayingListScreen = "Now playing: List";
	public static String NowPlayingScreen = "Now playing";
	public static String Track = "Track";
	public static String Video = "Video";
	public static String Youtube = "Youtube";

	/**
	 * Artist sub-screen names, all prefixed with Artist. ArtistPhotos and ArtistPhoto differ only
	 * by the final s.
	 */
	public static String ArtistTracks = "Artist tracks";
	public static String ArtistVideos = "Artist videos";
	public static String ArtistAlbums = "Artist albums";
	public static String ArtistPhotos = "Artist photos";
	public static String ArtistBiography = "Artist biography";
	public static String ArtistPhoto = "Artist photo";
}

/*
 * Holds one track's catalogue data (ids, names, photo links, ratings, duration, release date,
 * media flags) and turns parts of it into display and stream values. Getters fill gaps lazily: the
 * medium and large photo links are derived from the thumbnail link and cached, and the year falls
 * back to the release date. Stream URLs are built from the base API URL held by DataManager, and
 * the media flags choose between the audio and video forms. Only the track, album and artist ids
 * and names travel through a Parcel. The nested comparators and the class's own compare order
 * tracks by name, year or rating.
 */
package com.vallenix.artist.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.artist.managers.DataManager;

import java.util.Comparator;

public class Track extends Likable implements Parcelable,Comparator<Track>{
	
	/**
	 * Inner (non-static) class, so an instance needs an enclosing Track, e.g. track.new
	 * NameComparator(); it orders names in String natural order, and both names must be non-null.
	 */
	public class NameComparator implements Comparator<Track> {
		  public int compare(Track object1, Track object2) {
		    return object1.getTrackName().compareTo(object2.getTrackName());
		  }
	}
	
	/**
	 * Compares years as decimal strings, so four-digit years sort numerically but, e.g., 999 sorts
	 * after 2010 because "9" is greater than "2"; years come from getYear, so release dates count
	 * too.
	 */
	public class DateComparator implements Comparator<Track> {
		  public int compare(Track o1, Track o2) {
			    return (""+o1.getYear()).compareTo(""+o2.getYear());
		  }
	}
	
	/**
	 * Sorts higher ratings first: ratings 5 and 3 give -1, which places 5 before 3; equal ratings
	 * give 0.
	 */
	public class RatingComparator implements Comparator<Track> {
		  public int compare(Track object1, Track object2) {
			  return  (object1.getRating()>object2.getRating()  ? -1 : (object1.getRating()<object2.getRating() ? 1 : 0));
		  }
	}
	
	protected String trackId        = null;
	protected String trackName      = null;
	protected String albumId        = null;
	protected String albumName      = null;
	protected String artistId       = null;
	protected String artistName     = null;
	protected String genreId        = null;
	protected String genreName      = null;
	protected String paysId         = null;
	protected String countryName    = null;
	protected String thumbAlbumPhoto= null;
	protected String mediumAlbumPhoto= null;
	protected String largeAlbumPhoto= null;
	protected String albumUrlOnWebSite;
	protected String trackUrlOnWebSite;
	protected String videoUrlOnWebSite;
	protected String youtubeVideoUrl;
	protected int    rating;
	protected int    albumRating;
	protected int    artistRating;
	protected int    duration;
	protected int    year;
	protected String releaseOn;
	
	protected Artist artiste =null;
	protected Album album;
	protected PlayList playList =null;
	
	/**
	 * A new track counts as audio, not video; isVideoNotAudio and getStreamUrl read these two
	 * flags.
	 */
	protected boolean video        =false;
	protected boolean audio        =true;
	protected int     offline      =-1;
	protected boolean lyricsAr     =true;
	protected boolean lyricsEn     =true;
	protected boolean lyricsFr     =true;
	protected boolean lyricsTr     =true;
	
	protected String youtube;
	
	public Track(){
		
	}
	
	/**
	 * Reads the six strings in exactly the order writeToParcel writes them; every other field
	 * keeps its default, so an unparcelled track has no ratings or photos and is flagged audio.
	 */
	private  Track(Parcel in) {
		trackId    = in.readString();
		trackName  = in.readString();
		albumId    = in.readString();
		albumName  = in.readString();
		artistId   = in.readString();
		artistName = in.readString();
	}
	
	public String getReleaseOn() {
		return releaseOn;
	}
	public void setReleaseOn(String releaseOn) {
		this.releaseOn = releaseOn;
	}
	public int getRating() {
		return rating;
	}
	public void setThumbAlbumPhoto(String thumbAlbumPhoto) {
		this.thumbAlbumPhoto = thumbAlbumPhoto;
	}
	
	public String getThumbAlbumPhoto() {
		return thumbAlbumPhoto;
	}
	
	public void setMediumAlbumPhoto(String mediumAlbumPhoto) {
		this.mediumAlbumPhoto = mediumAlbumPhoto;
	}
	
	public String getMediumAlbumPhoto() {
		// Derives the link from the thumbnail by replacing every "thumb" with "medium" and caches
		// it, e.g. .../thumb/7.jpg becomes .../medium/7.jpg; once cached, a later
		// setThumbAlbumPhoto does not change it.
		if(mediumAlbumPhoto==null&&thumbAlbumPhoto!=null)
			mediumAlbumPhoto=thumbAlbumPhoto.replaceAll("thumb", "medium");
		return mediumAlbumPhoto;
	}
	
	public void setLargeAlbumPhoto(String largeAlbumPhoto) {
		this.largeAlbumPhoto = largeAlbumPhoto;
	}
	
	public String getLargeAlbumPhoto() {
		// Same lazy, cached derivation as the medium link, with "large" in place of "thumb".
		if(largeAlbumPhoto==null&&thumbAlbumPhoto!=null)
			largeAlbumPhoto=thumbAlbumPhoto.replaceAll("thumb", "large");
		return largeAlbumPhoto;
	}
	
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public boolean isAudio() {
		return audio;
	}

	public void setAudio(boolean audio) {
		this.audio = audio;
	}

	/**
	 * @param trackId
	 *            the trackId to set
	 */
	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	/**
	 * @return the trackId
	 */
	public String getTrackId() {
		return trackId;
	}

	/**
	 * @param trackName
	 *            the trackName to set
	 */
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	/**
	 * @return the trackName
	 */
	public String getTrackName() {
		return trackName;
	}

	/**
	 * @param albumId
	 *            the albumId to set
	 */
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	/**
	 * @return the albumId
	 */
	public String getAlbumId() {
		return albumId;
	}

	/**
	 * @param albumName
	 *            the albumName to set
	 */
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * @return the albumName
	 */
	public String getAlbumName() {
		// The literal text "null" is reported as null; other values are returned as stored.
		return "null".equals(albumName)? null : albumName;
	}

	/**
	 * @param artistId
	 *            the artistId to set
	 */
	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	/**
	 * @return the artistId
	 */
	public String getArtistId() {
		return artistId;
	}

	/**
	 * @param artistName
	 *            the artistName to set
	 */
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	/**
	 * @return the artistName
	 */
	public String getArtistName() {
		return artistName;
	}

	/**
	 * @param genreId
	 *            the genreId to set
	 */
	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}

	/**
	 * @return the genreId
	 */
	public String getGenreId() {
		return genreId;
	}

	/**
	 * @param genreName
	 *            the genreName to set
	 */
	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	/**
	 * @return the genreName
	 */
	public String getGenreName() {
		return genreName;
	}

	public String getVideoUrlOnWebSite() {
		return videoUrlOnWebSite;
	}

	public void setVideoUrlOnWebSite(String videoUrlOnWebSite) {
		this.videoUrlOnWebSite = videoUrlOnWebSite;
	}
	
	public boolean isVideoNotAudio(){
		// True when the track is flagged video-only, or for any Video instance whatever its flags.
		return (video && ! audio) || this instanceof Video;
	}
	
	public String getStreamUrl(String yalaCredentials,int offline){
		String url = "";
		// Video-only tracks use the video endpoint and append the credentials as given, even when
		// null; the offline argument is not used there.
		if(video && !audio)
			url = DataManager.getInstance().getYalaApiUrl()+"streams/"+trackId+"/video?yala_credentials="+yalaCredentials;
		else{
			// Every other flag combination, including video and audio both true, gets the MP3
			// endpoint with the offline argument as the mobile parameter, e.g.
			// .../streams/42/audio.mp3?mobile=1, plus credentials only when non-null.
			url = DataManager.getInstance().getYalaApiUrl()+"streams/"+trackId+"/audio.mp3?mobile="+offline;
			if(yalaCredentials!=null)
				url += "&yala_credentials="+yalaCredentials;
		}
		return url;
		
	}
	
	public String getYoutubeVideoUrl() {
		return youtubeVideoUrl;
	}

	public void setYoutubeVideoUrl(String youtubeVideoUrl) {
		this.youtubeVideoUrl = youtubeVideoUrl;
	}

	public Artist getArtiste() {
		return artiste;
	}

	public void setArtiste(Artist artiste) {
		this.artiste = artiste;
	}
	
	public PlayList getPlayList() {
		return playList;
	}

	public void setPlayList(PlayList playList) {
		this.playList = playList;
	}
	
	/**
	 * Returns 0 because the parcel carries only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only ids and names; the order must match the Parcel constructor or values would
		// be read into the wrong members.
		dest.writeString(trackId);
		dest.writeString(trackName);
		dest.writeString(albumId);
		dest.writeString(albumName);
		dest.writeString(artistId);
		dest.writeString(artistName);
	}

	/**
	 * Android rebuilds Parcelable objects through this static CREATOR field, which delegates to
	 * the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Track> CREATOR 
	   = new Parcelable.Creator<Track>() {
	public Track createFromParcel(Parcel in) {
	    return new Track(in);
	}
	
	public Track[] newArray(int size) {
	    return new Track[size];
	}
	};
	
	/**
	 * Lets a Track itself act as a comparator, with the same ordering and non-null requirement as
	 * NameComparator.
	 */
	public int compare(Track object1, Track object2) {
	    return object1.getTrackName().compareTo(object2.getTrackName());
	}

	public void setAlbumRating(int albumRating) {
		this.albumRating = albumRating;
	}

	public int getAlbumRating() {
		return albumRating;
	}

	public void setArtistRating(int artistRating) {
		this.artistRating = artistRating;
	}

	public int getArtistRating() {
		return artistRating;
	}

	public void setPaysId(String paysId) {
		this.paysId = paysId;
	}

	public String getPaysId() {
		return paysId;
	}
	
	public void setCountryName(String paysName) {
		this.countryName = paysName;
	}

	public String getCountryName() {
		return countryName;
	}

	

	public void setAlbumUrlOnWebSite(String albumUrlOnWebSite) {
		this.albumUrlOnWebSite = albumUrlOnWebSite;
	}

	public String getAlbumUrlOnWebSite() {
		return albumUrlOnWebSite;
	}

	public String getTrackUrlOnWebSite() {
		return trackUrlOnWebSite;
	}

	public void setTrackUrlOnWebSite(String trackUrlOnWebSite) {
		this.trackUrlOnWebSite = trackUrlOnWebSite;
	}

	public int getDuration() {
		return duration;
	}
	
	public String getDurationString() {
		// Treats duration as seconds and pads each part to two digits: 125 gives "02:05"; minutes
		// are not wrapped into hours, so 3725 gives "62:05".
		int sec = (int) (duration % 60);
		int min =  (int) (duration / 60);
		String secTemp = sec+"";
		String minTemp = min+"";
		if (sec < 10)
			secTemp = "0" + sec;
		if (min < 10)
			minTemp = "0" + min;
		return minTemp + ":" + secTemp;
	}


	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getYear() {
		try{
			// Falls back to the release date only when no positive year is set, taking the text
			// before the first "-": "2012-05-01" yields 2012. A date with no "-" makes substring
			// throw, and non-numeric text fails parsing; both are caught and the stored year is
			// returned. The parsed value is not cached.
			if(year<1 && releaseOn!=null)
				return Integer.parseInt(releaseOn.substring(0, releaseOn.indexOf("-")));
		}catch(Exception e){}
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public int getOffline() {
		return offline;
	}

	public boolean isLyricsAr() {
		return lyricsAr;
	}

	public void setLyricsAr(boolean lyricsAr) {
		this.lyricsAr = lyricsAr;
	}

	public boolean isLyricsEn() {
		return lyricsEn;
	}

	public void setLyricsEn(boolean lyricsEn) {
		this.lyricsEn = lyricsEn;
	}

	public boolean isLyricsFr() {
		return lyricsFr;
	}

	public void setLyricsFr(boolean lyricsFr) {
		this.lyricsFr = lyricsFr;
	}

	public boolean isLyricsTr() {
		return lyricsTr;
	}

	public void setLyricsTr(boolean lyricsTr) {
		this.lyricsTr = lyricsTr;
	}

	public String getYoutube() {
		return youtube;
	}

	public void setYoutube(String youtube) {
		this.youtube = youtube;
	}

	@Override
	public String getId() {
		return trackId;
	}
	@Override
	public void setId(String id) {
		this.trackId = id;
	}
	
	@Override
	public String getType() {
		return "track";
	}
	
	public void setAlbum(Album album) {
		this.album = album;
	}

	public Album getAlbum() {
		return album;
	}
}

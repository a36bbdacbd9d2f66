/*
 * Holds one artist's identity, country, slug, album count, photo URLs in several sizes, web and
 * social profile links, and an albums list, on top of the liked state from Likable. Values come in
 * through setters or, for a fixed sample, through getInstance. Most getters hand back fields as
 * stored; getArtistSlug and getAppId instead derive text from the name. getId and setId read and
 * write the same artistId field as getArtistId and setArtistId, so the two pairs are
 * interchangeable.
 */
package com.vallenix.artist.model;

import java.util.ArrayList;

public class Artist extends Likable{
	
	/**
	 * Identity and location fields; artistSlug may stay null or empty, in which case getArtistSlug
	 * builds a value from artistName.
	 */
	private String  artistId 			= null,
                    artistName 			= null,
                    countryId 			= null,
	                countryName			= null,
                    artistSlug 			= null;
	
	/**
	 * Plain counter set by setAlbumsCount; it is not computed from the albums list, so the two can
	 * disagree.
	 */
	private int    albumsCount 			= 0;
	
	/**
	 * The photo fields sit behind accessors with Url names: thumbPhoto backs the thumbnail pair,
	 * and mediumPhoto, largePhoto and originalPhoto back theirs.
	 */
	private String  albumName 			= null,
                    originalPhoto 		= null,
					bigPhoto 			= null,
					extraLargePhoto 	= null,
					largePhoto 			= null,
					mediumPhoto 		= null,
					thumbPhoto 			= null,
					smallPhoto			= null,
					officialWebsiteUrl,
					facebookUrl,
					twitterUrl,
					youtubeUrl,
					googlePlusUrl;

	private ArrayList<Album> albums = null;
	
	/**
	 * Builds a fully filled sample artist with a fixed id, slug, album count, photo links and
	 * profile links. The name and country strings depend on lang: the value "ar" picks one pair
	 * and any other value picks the other. lang must not be null, since equals is called on it.
	 */
	public static Artist getInstance(String lang){
		Artist artist = new Artist();
		artist.artistId="adfddb5415b6f027cfc2fb708aa43c6b";
		if (lang.equals("ar"))
			artist.artistName ="رنا";
		else
			artist.artistName ="Rana";
		if (lang.equals("ar"))
			artist.countryName ="لبنان";
		else
			artist.countryName ="Liban";

		artist.countryId ="4";
		artist.artistSlug ="rana";
		artist.albumsCount =36;
		artist.originalPhoto ="http://assets.musicapp.example/photos/7b0/7b0ec3ef1e945cacfffd0210f63b69d3.original.png?1353492668" ;
		artist.bigPhoto ="http://assets.musicapp.example/photos/7b0/7b0ec3ef1e945cacfffd0210f63b69d3.big.jpg?1353492668" ;
		artist.extraLargePhoto ="http://assets.musicapp.example/photos/7b0/7b0ec3ef1e945cacfffd0210f63b69d3.extra_large.jpg?1353492668";
		artist.largePhoto ="http://assets.musicapp.example/photos/7b0/7b0ec3ef1e945cacfffd0210f63b69d3.large.jpg?1353492668";
		artist.mediumPhoto ="http://assets.musicapp.example/photos/7b0/7b0ec3ef1e945cacfffd0210f63b69d3.medium.jpg?1353492668";
		artist.thumbPhoto ="http://assets.musicapp.example/photos/7b0/7b0ec3ef1e945cacfffd0210f63b69d3.thumb.jpg?1353492668";
		artist.smallPhoto ="http://assets.musicapp.example/photos/7b0/7b0ec3ef1e945cacfffd0210f63b69d3.small.jpg?1353492668";
		artist.officialWebsiteUrl ="http://www.rana-artist.example";
		artist.facebookUrl ="https://www.facebook.com/100000000000000";
		artist.twitterUrl ="http://twitter.com/rana_artist";
		artist.youtubeUrl ="http://www.youtube.com/ranaartisttv";
		artist.googlePlusUrl="https://plus.google.com/+RanaArtistTV/";

		return artist;
	}

	/**
	 * @return the albumCountry
	 */
	public String getCountryName() {
		return countryName;
	}

	/**
	 * @param albumCountry the albumCountry to set
	 */
	public void setCountryName(String albumCountry) {
		this.countryName = albumCountry;
	}

	/**
     * @param artistId the artistId to set
     */
    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    /**
     * @return artistId
     */
    public String getArtistId() {
        return this.artistId;
    }

	/**
	 * @param countryId the countryId to set
	 */
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	/**
	 * @return the countryId
	 */
	public String getCountryId() {
		return countryId;
	}

	/**
     * @param artistSlug the artistSlug to set
     */
    public void setArtistSlug(String artistSlug) {
        this.artistSlug = artistSlug;
    }

    /**
     * @return artistSlug
     */
    public String getArtistSlug() {

        // A non-empty stored slug wins. Otherwise a slug is built from the name, e.g. "Blue Sky
        // Band" becomes "blue-sky-band". If both are null or empty, the stored value (null or "")
        // comes back unchanged.
        if(this.artistSlug!= null && this.artistSlug.length() > 0){
            return this.artistSlug;
        }else if(this.artistName != null && this.artistName.length() > 0){
            return this.getArtistName().replaceAll(" ", "-").toLowerCase();
        }else{
            return this.artistSlug;
        }
    }

    /**
     * Works like the slug fallback but uses underscores and makes no checks: "Blue Sky Band" gives
     * "blue_sky_band", and a null artistName makes this throw NullPointerException.
     */
    public String getAppId(){
        return this.getArtistName().replaceAll(" ", "_").toLowerCase();
    }

    /**
     * @param albumsCount the albumsCount to set
     */
    public void setAlbumsCount(int albumsCount) {
        this.albumsCount = albumsCount;
    }

    /**
     * @return the albumsCount
     */
    public int getAlbumsCount() {
        return this.albumsCount;
    }

    /**
     * @param albumName the albumName to set
     */
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * @return the albumName
     */
    public String getAlbumName() {
        return this.albumName;
    }
    
    /**
     * @param thumbnailUrl the thumbnailUrl to set
     */
    public void setThumbnailUrl(String thumbnailUrl) {
    	// Writes thumbPhoto, the same field getInstance fills, so the sample artist also answers
    	// this getter.
    	this.thumbPhoto = thumbnailUrl;
    }

    /**
     * @return the thumbnailUrl
     */
    public String getThumbnailUrl() {
        return this.thumbPhoto;
    }

    /**
     * @param mediumPhotoUrl the mediumPhotoUrl to set
     */
    public void setMediumPhotoUrl(String mediumPhotoUrl) {
    	this.mediumPhoto = mediumPhotoUrl;
    }

    /**
     * @return the mediumPhotoUrl
     */
    public String getMediumPhotoUrl() {
        return this.mediumPhoto;
    }

    /**
     * @param largePhotoUrl the largePhotoUrl to set
     */
    public void setLargePhotoUrl(String largePhotoUrl) {
    	this.largePhoto = largePhotoUrl;
    }

    /**
     * @return the largePhotoUrl
     */
    public String getLargePhotoUrl() {
        return this.largePhoto;
    }

    /**
     * @param originalPhotoUrl the originalPhotoUrl to set
     */
    public void setOriginalPhotoUrl(String originalPhotoUrl) {
    	this.originalPhoto = originalPhotoUrl;
    }

    /**
     * @return the originalPhotoUrl
     */
    public String getOriginalPhotoUrl() {
        return this.originalPhoto;
    }

	/**
	 * @param albums the albums to set
	 */
	public void setAlbums(ArrayList<Album> albums) {
		// Keeps the caller's list reference, so later changes to that list show through getAlbums.
		this.albums = albums;
	}

	/**
	 * @return the albums
	 */
	public ArrayList<Album> getAlbums() {
		return this.albums;
	}

	/**
	 * @param artistName the artistName to set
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

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getGooglePlusUrl() {
		return googlePlusUrl;
	}

	public void setGooglePlusUrl(String googlePlusUrl) {
		this.googlePlusUrl = googlePlusUrl;
	}

	public String getOfficialWebsiteUrl() {
		return officialWebsiteUrl;
	}

	public void setOfficialWebsiteUrl(String officialWebsiteUrl) {
		this.officialWebsiteUrl = officialWebsiteUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}

	public String getYoutubeUrl() {
		return youtubeUrl;
	}

	public void setYoutubeUrl(String youtubeUrl) {
		this.youtubeUrl = youtubeUrl;
	}

	@Override
	public String getId() {
		return artistId;
	}

	@Override
	public void setId(String id) {
		artistId = id;
	}

	@Override
	public String getType() {
		// Type tag returned alongside getId; it tells artists apart from other Likable subclasses
		// such as Album, which returns "album".
		return "artist";
	}
}

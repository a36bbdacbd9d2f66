package com.vallenix.artist.model;

import java.util.ArrayList;
import java.util.Comparator;

public class Album extends Likable implements Comparator<Album>{

    private int rating;

    private String albumId 		= null,
                   releaseOn,
                   artistId  	= null,
                   artistName 	= null,
                   genreId    	= null,
                   genreName  	= null;
    
    private int year 			= -1;
    
    private String albumSlug 	= null;
    
    private int tracksCount 	= 0,
                duration 		= 0;

    private String albumName 	= null,
                   countryName  = null,
                   countryId = null;
    
    private Artist albumArtist = null;

    private String thumbnailUrl 		= null,
                   mediumPhotoUrl 		= null,
                   largePhotoUrl 		= null,
                   originalPhotoUrl 	= null;
    
    private ArrayList<Track> tracks = null;
    
	private String albumUrlOnWebSite;


    /**
     * @return the albumArtist
     */
    public Artist getAlbumArtist() {
        return albumArtist;
    }

    /**
     * @param albumArtist the albumArtist to set
     */
    public void setAlbumArtist(Artist albumArtist) {
        this.albumArtist = albumArtist;
    }

    public int getRating()
    {
        // Stored rating is on a scale twice as fine as the returned one; halves round up, so a
        // stored 7 returns 4, 8 returns 4 and 0 returns 0.
        return (int)Math.ceil((1.0*rating)/2);
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * @param albumId the albumId to set
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * @return the albumId
     */
    public String getAlbumId() {
        return this.albumId;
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
     * @return artistName
     */
    public String getArtistName() {
		return this.artistName;
	}

    /**
     * @param artistName set artistName
     */
    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /**
     * @param genreId the genreId to set
     */
    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    /**
     * @return the genreId
     */
    public String getGenreId() {
        return this.genreId;
    }
    
    /**
	 * @return the genreName
	 */
	public String getGenreName() {
		return genreName;
	}

	/**
	 * @param genreName the genreName to set
	 */
	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

    /**
     * @param year the year to set
     */
    public void setYear(int year) {
        this.year = year;
    }

    /**
     * @return the year
     */
    public int getYear() {
        return this.year;
    }

    /**
     * @param albumSlug the albumSlug to set
     */
    public void setAlbumSlug(String albumSlug) {
        this.albumSlug = albumSlug;
    }

    /**
     * @return the albumSlug
     */
    public String getAlbumSlug() {
        return this.albumSlug;
    }

    /**
     * @param tracksCount the tracksCount to set
     */
    public void setTracksCount(int tracksCount) {
        this.tracksCount = tracksCount;
    }

    /**
     * @return the tracksCount
     */
    public int getTracksCount() {
		// A zero count is treated as unset and replaced by the size of the track list when one is
		// present; once set from the list it is kept, so later changes to the list are not
		// reflected.
		if(tracksCount == 0){
			if(tracks == null){
				tracksCount = 0;
			}else{
				tracksCount = tracks.size();
			}
		}
        return this.tracksCount;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return this.duration;
    }
    
    /**
     * @return the durationString
     */
    public String getDurationString() {
    	
		// Duration is taken as whole seconds; 185 gives "03:05". Minutes are not wrapped into
		// hours, so 3725 gives "62:05".
		int secondes = this.duration%60;
		
		int minutes = this.duration/60;
		
		String secondesString = "" + secondes;
		String minutesString = "" + minutes;
		if(secondes < 10){
			secondesString = "0" + secondes;
		}
		
		if(minutes < 10){
			minutesString = "0" + minutes;
		}
		
        return minutesString + ":" + secondesString;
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
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * @return the thumbnailUrl
     */
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    /**
     * @param mediumPhotoUrl the mediumPhotoUrl to set
     */
    public void setMediumPhotoUrl(String mediumPhotoUrl) {
        this.mediumPhotoUrl = mediumPhotoUrl;
    }

    /**
     * @return the mediumPhotoUrl
     */
    public String getMediumPhotoUrl() {
    	
    	// Derived once from the thumbnail address by replacing every "thumb" with "medium" and
    	// then cached, so a thumbnail set afterwards has no effect; replaceAll treats the first
    	// argument as a regular expression.
    	if(this.mediumPhotoUrl == null && this.thumbnailUrl != null){
    		this.mediumPhotoUrl = this.thumbnailUrl.replaceAll("thumb", "medium");
    	}
    	
        return this.mediumPhotoUrl;
    }

    /**
     * @param largePhotoUrl the largePhotoUrl to set
     */
    public void setLargePhotoUrl(String largePhotoUrl) {
        this.largePhotoUrl = largePhotoUrl;
    }

    /**
     * @return the largePhotoUrl
     */
    public String getLargePhotoUrl() {
    	// Same derivation as the medium photo, using "large"; cached after the first call.
    	if(this.largePhotoUrl == null && this.thumbnailUrl != null){
    		this.largePhotoUrl = this.thumbnailUrl.replaceAll("thumb", "large");
    	}
        return this.largePhotoUrl;
    }

    /**
     * @param originalPhotoUrl the originalPhotoUrl to set
     */
    public void setOriginalPhotoUrl(String originalPhotoUrl) {
        this.originalPhotoUrl = originalPhotoUrl;
    }

    /**
     * @return the originalPhotoUrl
     */
    public String getOriginalPhotoUrl() {
    	// Same derivation as the medium photo, using "original"; cached after the first call.
    	if(this.originalPhotoUrl == null && this.thumbnailUrl != null){
    		this.originalPhotoUrl = this.thumbnailUrl.replaceAll("thumb", "original");
    	}
        return this.originalPhotoUrl;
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
	 * @return the countryId
	 */
	public String getCountryId() {
		return countryId;
	}

	/**
	 * @param countryId the countryId to set
	 */
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	/**
	 * @param tracks the tracks to set
	 */
	public void setTracks(ArrayList<Track> tracks) {
		this.tracks = tracks;
	}

	/**
	 * @return the tracks
	 */
	public ArrayList<Track> getTracks() {
		return this.tracks;
	}

	/**
	 * @return the albumUrlOnWebSite
	 */
	public String getAlbumUrlOnWebSite() {
		return albumUrlOnWebSite;
	}

	/**
	 * @param albumUrlOnWebSite the albumUrlOnWebSite to set
	 */
	public void setAlbumUrlOnWebSite(String albumUrlOnWebSite) {
		this.albumUrlOnWebSite = albumUrlOnWebSite;
	}

	@Override
	public int compare(Album object1, Album object2) {
		
		// Sorts newer years first, then by album name ascending within a year. It never returns 0,
		// and any null argument yields 1, so equal albums compare as greater both ways; album
		// names must be non-null when years are equal.
		if((object1 != null) && (object2 != null) && ((object1.getYear() > object2.getYear()) || (object1.getYear() == object2.getYear() && object1.getAlbumName().compareTo(object2.getAlbumName()) < 0))){
			return -1;
		}else{
			return 1;
		}
	}

	/**
	 * Inner (non-static) class: an instance needs an enclosing Album. Sorts higher halved ratings
	 * first; ratings that halve to the same value are equal.
	 */
	public class RatingComparator implements Comparator<Album>{

		@Override
		public int compare(Album object1, Album object2) {
			
			if(object1.getRating() > object2.getRating()){
				return -1;
			}else if(object1.getRating() < object2.getRating()){
				return 1;
			}else{
				return 0;
			}
		}
		
	}
	
	/**
	 * Ascending, case-sensitive order by album name; both names must be non-null.
	 */
	public class NameComparator implements Comparator<Album>{

		@Override
		public int compare(Album object1, Album object2) {
			return object1.getAlbumName().compareTo(object2.getAlbumName());
		}
		
	}
	
	/**
	 * Sorts newer years first; albums with the same year, including the unset -1, compare as
	 * equal.
	 */
	public class DateComparator implements Comparator<Album>{

		@Override
		public int compare(Album object1, Album object2) {
			
			if(object1.getYear() > object2.getYear()){
				return -1;
			}else if(object1.getYear() < object2.getYear()){
				return 1;
			}else{
				return 0;
			}
		}
		
	}

	/**
	 * The Likable id is the album id, so setId and setAlbumId write the same field.
	 */
	@Override
	public String getId() {
		return albumId;
	}

	@Override
	public void setId(String id) {
		albumId = id;
	}

	@Override
	public String getType() {
		return "album";
	}
	public String getReleaseOn() {
		return releaseOn;
	}
	public void setReleaseOn(String releaseOn) {
		this.releaseOn = releaseOn;
	}
	
	
	
}

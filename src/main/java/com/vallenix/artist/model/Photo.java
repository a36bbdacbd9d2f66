package com.vallenix.artist.model;

/**
 * One artist photo in three sizes. The index is the 1-based position given by the slideshow, not
 * by the feed.
 */
public class Photo {

	private String artistId;
	private String thumbUrl, mediumUrl, largeUrl;
	/**
	 * Stays 0 until set, since the slideshow's positions start at 1.
	 */
	private int index;

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getMediumUrl() {
		return mediumUrl;
	}

	public void setMediumUrl(String mediumUrl) {
		this.mediumUrl = mediumUrl;
	}

	public String getLargeUrl() {
		return largeUrl;
	}

	public void setLargeUrl(String largeUrl) {
		this.largeUrl = largeUrl;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}

package com.vallenix.artist.model;

/**
 * Holds an artist and the biography text, both set by the caller.
 */
public class Biography {
	
	private Artist artist;
	private String text;
	/**
	 * @param artist the artist to set
	 */
	public void setArtist(Artist artist) {
		this.artist = artist;
	}
	/**
	 * @return the artist
	 */
	public Artist getArtist() {
		return artist;
	}
	
	public void setBiography(String text){
		this.text = text; 
	}
	
	public String getBiography(){
		return this.text;
	}
}

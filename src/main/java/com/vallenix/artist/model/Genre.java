package com.vallenix.artist.model;

/**
 * Music genre record: id, name and slug, as parsed from a genres list and stored in the GENRE
 * table.
 */
public class Genre {
	/**
	 * All three stay null until set.
	 */
	private String genreId 		= null;
	private String slugantName 	= null;
	private String genreName    = null;

	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}
	public String getGenreId() {
		return genreId;
	}
	public void setSlugantName(String slugantName) {
		this.slugantName = slugantName;
	}
	public String getSlugantName() {
		return slugantName;
	}
	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}
	public String getGenreName() {
		return genreName;
	}
}

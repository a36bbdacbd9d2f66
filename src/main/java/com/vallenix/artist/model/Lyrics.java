package com.vallenix.artist.model;

/**
 * The lyrics text of one track in one language. An empty text means the track has no lyrics in
 * that language.
 */
public class Lyrics {

	private Track track;
	/**
	 * Starts as "", so lyrics that were never set read as none. setLyrics can still store null.
	 */
	private String lyrics = "";
	private String language;

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	/**
	 * @return the language code that was requested: "ar", "en" or "fr"
	 */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}

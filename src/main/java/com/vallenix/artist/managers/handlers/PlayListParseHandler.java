package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.PlayList;
import com.vallenix.artist.model.Track;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML playlist lists and their tracks
 */
public class PlayListParseHandler extends DefaultHandler {

	// Data to parse, i.e. the list of playlists
	private ArrayList<PlayList> playlistsList = null;
	// Current playlist data
	private PlayList currentPlayListObject = null;
	
	/**
	 * These flags say which enclosing element is open. The same tag name, such as <id> or <name>,
	 * is routed to different fields depending on them.
	 */
	private boolean parsingPlayList;
	private boolean parsingTrack;
	private boolean parsingAlbum;
	private boolean parsingArtist;
	private boolean parsingCountry;
	
	/**
	 * Nothing in this handler ever sets this to true, so the <ar>, <en>, <fr> and <tr> branches
	 * never store a value.
	 */
	private boolean parsingLyrics = false;
	
	/**
	 * Replaced by a fresh list at each <tracks>. It is attached to the current playlist at
	 * </tracks>.
	 */
	private ArrayList<Track> tracksList = null;
	// Current track data
	private Track currentTrackObject = null;
	
	/**
	 * Separate flags tell a genre nested in an album apart from a genre nested in a track. Only
	 * the track genre's id and name are stored.
	 */
	private boolean parsingTrackGenre;
	private boolean parsingAlbumGenre;
	
	// Used to contain the data of the current property
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	
	// Keeps track of where we are in the XML flow
	private int level = 0;	
	/**
	 * Each of these records the depth at which its element opened. A property at depth x+1 is then
	 * a direct child of that element, for example <track> at 3 and its <id> at 4.
	 */
	private int albumLevel = 0;	
	private int trackLevel = 0;	
	private int videoLevel = 0;	
	private int artistLevel = 0;	
	private int countryLevel = 0;
	private int genreLevel = 0;
	private int playlistLevel = 0;
	
	/**
	 * Getters for the list of PlayLists and the currently parsed PlayList
	 */
	public ArrayList<PlayList> getPlayLists() {
		// Never returns null: before any <playlists> it returns a new empty list.
		return playlistsList != null ? playlistsList : new ArrayList<PlayList>();
	}
	/**
	 * For documents with a single <playlist> and no <playlists> wrapper, the parsed playlist is
	 * only reachable through this getter.
	 */
	public PlayList getPlayList() {
		return currentPlayListObject;
	}
	
	/**
	 * Methods inherited from the DefaultHandler class
	 * -----------------------------------------------
	 */
	
	@Override
	public void startDocument() throws SAXException {}
	
	@Override
	public void endDocument() throws SAXException {}
	
	/*
	 * Possible <playlist> XML entries:
	 * 	- <playlists>
	 * 	- <playlist>
	 *	- <tracks>
	 * 	- <track>
	 * 	- <genre>
	 * 	- <album>
	 * 	- <artist>
	 * 	- <country>
	 * (there's no attribute to handle)
	 */
	@SuppressWarnings("unused")
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		
		// Depth rises on every element, including unknown ones, so endElement must lower it
		// symmetrically for the level comparisons to stay valid.
		try {
			// Used to keep track of the depth we're at in the XML entry
			++level;
			
			// Cases for list opening tags
			// ---------------------------
			
			// <playlists>
			if (localName.equals("playlists")) {
				// Create list of playlists
				playlistsList = new ArrayList<PlayList>();
			}
			// <playlist>
			else if (localName.equals("playlist")) {
				// Create playlist
				playlistLevel = level;
				currentPlayListObject = new PlayList();
				parsingPlayList = true;
			} // <tracks>
			else if (localName.equals("tracks")) {
				// Create list of tracks
				tracksList = new ArrayList<Track>();
			}
			// <track>
			else if (localName.equals("track")) {
				// Create track
				trackLevel = level;
				currentTrackObject = new Track();
				parsingTrack = true;
			} // <genre>
			else if (localName.equals("genre")) {
				genreLevel = level;
				// Album is checked first: a genre inside an album inside a track counts as an
				// album genre.
				if (parsingAlbum) {
					parsingAlbumGenre = true;
				} else if (parsingTrack) {
					parsingTrackGenre = true;
				}
			}			
			// <album>
			else if (localName.equals("album")) {
				albumLevel = level;
				parsingAlbum = true;
			}			
			// <artist>
			else if (localName.equals("artist")) {
				artistLevel = level;
				parsingArtist = true;
			}			
			// <country>
			else if (localName.equals("country")) {
				countryLevel = level;
				parsingCountry = true;
			}
			// <lyrics>
			else if (localName.equals("lyrics")) {
				parsingLyrics = true;
			}
			
			// Emptying properties' content
			contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
		}
		catch (Exception e) {
			// If an error occurs, we don't stop the parsing.
			// We ignore the error and continue the parsing.
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException {
		
		try {
			
			// Cases for list closing tags
			// ---------------------------
			
			// </playlists>
			if (localName.equals("playlists")) {
			//do nothing
			}
			
			// </playlist>
			else if (localName.equals("playlist")) {
				// With no <playlists> wrapper the playlist is not listed; it stays available
				// through getPlayList().
				if (playlistsList != null) {
					// This is the end of a playlist, so we add it to the list of playlists
					playlistsList.add(currentPlayListObject);
				}
				parsingPlayList = false;
			}
			else if (localName.equals("tracks")) {
				// Overwrites any count taken from <tracks_count> with the number of tracks
				// actually parsed. A <tracks> outside a playlist throws, and the exception is
				// swallowed. The list is the playlist's now; tracks after it are not added to it.
				currentPlayListObject.setTracks(tracksList);
				currentPlayListObject.setTracksCount(tracksList.size());
				tracksList = null;
			}

			// </track>
			else if (localName.equals("track")) {
				// Tracks outside a <tracks> element are parsed but then discarded.
				if (tracksList != null) {
					// This is the end of a track, so we add it to the list of tracks
					tracksList.add(currentTrackObject);
				}
				parsingTrack = false;
			}
			
			// </genre>
			else if (localName.equals("genre")) {
				if (parsingAlbum) {
					parsingAlbumGenre = false;
				} else if (parsingTrack) {
					parsingTrackGenre = false;
				}
			}
			
			// </album>
			else if (localName.equals("album")) {
				parsingAlbum = false;
			}
			
			// </artist>
			else if (localName.equals("artist")) {
				parsingArtist = false;
			}
			
			// </country>
			else if (localName.equals("country")) {
				parsingCountry = false;
			}
			
			// Parsing track properties
			// ------------------------
			
			// <thumb>
			else if (localName.equals("thumb")) {
				// && binds tighter than ||, so this holds for a thumb two levels under a track, or
				// two levels under an album. In both cases it is written onto the current track.
				// The medium and large URLs are derived by text replacement, for example
				// ".../thumb/a.jpg" becomes ".../medium/a.jpg".
				if (parsingTrack && (level == trackLevel + 2) 
						|| (parsingAlbum && (	level == albumLevel + 2))) {
					currentTrackObject .setThumbAlbumPhoto(contentOfCurrentProperty.toString().trim());
					currentTrackObject .setMediumAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "medium"));
					currentTrackObject .setLargeAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "large"));
				}
			}
			// <id>
			else if (localName.equals("id")) {
				// The checks here are separate ifs, not else-ifs, so one <id> may set several
				// fields if more than one depth condition matches.
				if (parsingTrackGenre && (level == genreLevel + 1)) {
					currentTrackObject.setGenreId(contentOfCurrentProperty.toString().trim());
				}  
				if(parsingAlbum && (level == albumLevel +1)) {
					currentTrackObject.setAlbumId(contentOfCurrentProperty.toString().trim());
				}
				if (parsingArtist && (level == artistLevel + 1)) {
					currentTrackObject.setArtistId(contentOfCurrentProperty.toString().trim());
				}
				if (parsingTrack && (level == trackLevel + 1)) {
					currentTrackObject.setTrackId(contentOfCurrentProperty.toString().trim());
				}
				if (parsingPlayList && (level == playlistLevel + 1)) {
					currentPlayListObject.setPlayListId(contentOfCurrentProperty.toString().trim());
				}
			}
			// <name>
			else if (localName.equals("name")) {
				if (parsingTrackGenre && (level == genreLevel + 1)) {
					currentTrackObject.setGenreName(contentOfCurrentProperty.toString().trim());
				}
				if(parsingAlbum && (level == albumLevel +1)) {
					currentTrackObject.setAlbumName(contentOfCurrentProperty.toString().trim());
				}
				if (parsingArtist && (level == artistLevel + 1)) {
					currentTrackObject.setArtistName(contentOfCurrentProperty.toString().trim());
				}
				if (parsingTrack && (level == trackLevel + 1)) {
					currentTrackObject.setTrackName(contentOfCurrentProperty.toString().trim());
				}
				if (parsingPlayList && (level == playlistLevel + 1)) {
					currentPlayListObject.setPlayListName(contentOfCurrentProperty.toString().trim());
				}
			}
			// <tracks_count>
			else if (localName.equals("tracks_count")) {
				// An empty value leaves the count unchanged. Non-numeric text throws into the
				// outer catch, leaving the count unchanged.
				String tracksCount = contentOfCurrentProperty.toString().trim();
				if (tracksCount.length() > 0) {
					currentPlayListObject.setTracksCount(Integer.parseInt(tracksCount));
				}
			}
			// <video>
			else if (localName.equals("video")) {
				// Only takes <video> when the track is open and no album or artist is, so nested
				// media flags are ignored.
				if ((parsingTrack && !parsingAlbum && !parsingArtist)) {
					currentTrackObject.setVideo(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
				}
			}
			// <audio>
			else if (localName.equals("audio")) {
				if ((parsingTrack && !parsingAlbum && !parsingArtist)) {
					currentTrackObject.setAudio(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
				}
			}
			// <rating>
			else if (localName.equals("rating")) {
				if (parsingTrack && (level == trackLevel + 1)) {
					// Non-numeric ratings throw into the outer catch and are left unset.
					currentTrackObject.setRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				}
				if (parsingAlbum && (level == albumLevel + 1)) {
					currentTrackObject.setAlbumRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				}
				if (parsingArtist && (level == artistLevel + 1)) {
					currentTrackObject.setArtistRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				}
			}
			// <duration>
			else if (localName.equals("duration")) {
				// A bad duration is stored as 0 instead of aborting, which keeps the depth
				// decrement below it reachable.
				if (currentTrackObject != null) {
					try {
						currentTrackObject.setDuration(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
					} catch (Exception ex) {
						currentTrackObject.setDuration(0);
					}
				}
			}
			// <youtube>
			else if (localName.equals("youtube")) {
				if (currentTrackObject != null) {
					try {
						currentTrackObject.setYoutube(contentOfCurrentProperty.toString().trim());
					} catch (Exception ex) {
						currentTrackObject.setYoutube("");
					}
				}
			}
			
			// Parsing lyrics properties
			// ------------------------
			
			// <lyrics>
			else if (localName.equals("lyrics")) {
				parsingLyrics = false;
			}
			// <ar>
			else if (localName.equals("ar")) {
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						try {
							currentTrackObject.setLyricsAr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
						} catch (Exception ex) {}
					}
				}
			}
			// <en>
			else if (localName.equals("en")) {
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						try {
							currentTrackObject.setLyricsEn(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
						} catch (Exception ex) { }
					}
				}
			}
			// <fr>
			else if (localName.equals("fr")) {
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						try {
							currentTrackObject.setLyricsFr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
						} catch (Exception ex) { }
					}
				}
			}
			// <tr>
			else if (localName.equals("tr")) {
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						try {
							currentTrackObject.setLyricsTr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
						} catch (Exception ex) { }
					}
				}
			}
		}
		catch (Exception e) {
			// If an error occurs, like an invalid integer value, we don't stop the parsing.
			// We ignore the error and continue the parsing.
		}
		
		// At the end of an element, the depth of parsing re-decreases by one level,
		// but never below zero, whether or not its value could be read.
		if (level > 0) {
			level--;
		}
	}
	
	/**
	 * SAX may split text across calls, so the chunks are accumulated; the buffer is cleared at
	 * every start tag.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Every time we receive text (i.e. a property value),
		// we add it to the current property data
		contentOfCurrentProperty.append(new String(ch, start, length));
	}
}

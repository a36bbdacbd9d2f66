/*
 * Builds a list of Track objects from SAX events for a web-radio track feed. startElement opens a
 * new list at <tracks>, starts a new Track at <track>, and empties the shared text buffer at the
 * start of each known property element. characters appends element text to that buffer. endElement
 * then passes the trimmed buffer to the matching setter of the current track, and appends the
 * track to the list at </track>. The buffer, the current track and the flags are shared across
 * these callbacks, so each value depends on the start, text and end events arriving in document
 * order.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Track;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for the WebRadios tracks
 */
public class RadioTracksParseHandler extends DefaultHandler {

	// Data to parse, i.e. the list of tracks
	private ArrayList<Track> tracksList = null;
	
	// Current track data
	private Track currentTrackObject = null;
	/**
	 * parsingTrack is set at <track> and cleared at </track>, so only an <id> or <name> inside a
	 * track is taken as the track's.
	 */
	private boolean parsingTrack;
	private boolean parsingRadio;
	/**
	 * Set at <lyrics> and cleared at </lyrics>; ar, en, fr and tr values are applied only while it
	 * is set, so those element names anywhere else are ignored.
	 */
	private boolean parsingLyrics;
	
	// Used to contain the data of the current property
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	
	/**
	 * Getter for the list of tracks
	 */
	public ArrayList<Track> getTracks() {
		// Stays null until a <tracks> element is seen, so a document without one yields null
		// rather than an empty list.
		return tracksList;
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
	 * Track properties are element values, not attributes
	 */
	@SuppressWarnings("unused")
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		
		// Exceptions are swallowed here so that one bad element does not abort the whole parse.
		try {
			
			// Cases for list openings
			if (localName.equals("webradio")) {
				parsingRadio = true;
			} else if (localName.equals("tracks")) {
				// A second <tracks> element replaces the list, dropping the tracks gathered before
				// it.
				tracksList = new ArrayList<Track>();
			} else if (localName.equals("track")) {
				// Each <track> starts a fresh Track; a track already added to the list keeps the
				// values it had.
				parsingTrack = true;
				// Create track
				currentTrackObject = new Track();
			} else if (localName.equals("id")) {
				// Clearing at each property start makes the buffer hold only this element's text,
				// surrounding whitespace included, which endElement trims.
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("name")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("album_id")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("album_name")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("artist_id")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("artist_name")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("video_url")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("track_url")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("duration")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("lyrics")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
				parsingLyrics = true;
			} else if (localName.equals("ar")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("en")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("fr")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("tr")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} else if (localName.equals("youtube")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
		}
		catch (Exception e) {
			// If an error occurs, we don't stop the parsing.
			// We ignore the error and continue the parsing.
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException {
		
		// Unlike startElement, this method has no outer catch, so anything a setter throws goes
		// back to the SAX parser.
		if (localName.equals("webradio")) {
			parsingRadio = false;
		} else if (localName.equals("track")) {
			// A track closed before any <tracks> element has been seen is built but not kept.
			if (tracksList != null) {
				// This is the end of a track, so we add it to the list of tracks
				tracksList.add(currentTrackObject);
			}
			parsingTrack = false;
		} else if (localName.equals("id")  && parsingTrack) {
			currentTrackObject.setTrackId(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("name") && parsingTrack) {
			currentTrackObject.setTrackName(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("album_id")) {
			// The album, artist and URL fields have no parsingTrack check, so they go to the most
			// recently started track, even after its </track>.
			currentTrackObject.setAlbumId(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("album_name")) {
			currentTrackObject.setAlbumName(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("artist_id")) {
			currentTrackObject.setArtistId(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("artist_name")) {
			currentTrackObject.setArtistName(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("video_url")) {
			currentTrackObject.setVideoUrlOnWebSite(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("track_url")) {
			currentTrackObject.setTrackUrlOnWebSite(contentOfCurrentProperty.toString().trim());
		} else if (localName.equals("duration")) {
			if (currentTrackObject != null) {
				try {
					// Empty or non-numeric text such as "3:45" makes parseInt throw, and the
					// duration falls back to 0; " 215 " is trimmed and stored as 215.
					currentTrackObject.setDuration(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				} catch (Exception ex) {
					currentTrackObject.setDuration(0);
				}
			}
		} else if (localName.equals("youtube")) {
			if (currentTrackObject != null) {
				try {
					currentTrackObject.setYoutube(contentOfCurrentProperty.toString().trim());
				} catch (Exception ex) {
					currentTrackObject.setYoutube("");
				}
			}
		} else if (localName.equals("lyrics")) {
			parsingLyrics = false;
		} else if (localName.equals("ar")) {
			if (parsingLyrics) {
				if (currentTrackObject != null) {
					try {
						// Boolean.parseBoolean returns true only for "true" in any letter case, so
						// values such as "yes" or "1" set the flag to false.
						currentTrackObject.setLyricsAr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
					} catch (Exception ex) {}
				}
			}
		} else if (localName.equals("en")) {
			if (parsingLyrics) {
				if (currentTrackObject != null) {
					try {
						currentTrackObject.setLyricsEn(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
					} catch (Exception ex) { }
				}
			}
		} else if (localName.equals("fr")) {
			if (parsingLyrics) {
				if (currentTrackObject != null) {
					try {
						currentTrackObject.setLyricsFr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
					} catch (Exception ex) { }
				}
			}
		} else if (localName.equals("tr")) {
			if (parsingLyrics) {
				if (currentTrackObject != null) {
					try {
						currentTrackObject.setLyricsTr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
					} catch (Exception ex) { }
				}
			}
		}
	}
	
	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
	 * replacing the buffer.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Every time we receive text (i.e. a property value),
		// we add it to the current property data
		contentOfCurrentProperty.append(new String(ch, start, length));
	}
}

/*
 * Builds artist, album and track objects, plus page counters, from a SAX event stream of an artist
 * catalogue response. startElement raises a depth counter, clears the text buffer and, for
 * container elements, creates the object and sets a flag. characters collects the text, and
 * endElement routes it to whichever open object's recorded depth sits one or two levels above,
 * then lowers the depth. Albums and tracks get the current artist's id and name copied in when
 * they close, and finished objects are appended to lists that the getters expose after parsing.
 * Exceptions inside either callback are swallowed, so a bad value only leaves that field unset.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.SearchObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArtistParseHandler extends DefaultHandler {
	/**
	 * Created fresh at each pagination start; before one appears it is null, so current_page or
	 * total_pages throw and their values are dropped.
	 */
	private SearchObject currentSearchObject;
	/**
	 * Appended to only while parsingArtistsList is true, that is between the start and end of the
	 * artists element.
	 */
	private ArrayList<Artist> currentArtistsList = null;
	/**
	 * One shared artist: fields read from a top-level artist and from an artist nested inside an
	 * album are both written into this object.
	 */
	private Artist currentArtisObject = null;
	private ArrayList<Album> albumsList = null;
	private ArrayList<Track> tracksList = null;
	/**
	 * Both stay set after their element closes, so later album id, name and images are also copied
	 * into whichever track was created last.
	 */
	private Album currentAlbumObject = null;
	private Track currentTrackObject = null;
	/**
	 * Text of the element being read; cleared at every element start, so at a leaf's end it holds
	 * exactly that leaf's text.
	 */
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	/**
	 * Each flag is true from its element's start to its end; parsingAlbum also turns a nested
	 * artist element into album-artist mode.
	 */
	private boolean parsingArtistsList = false;
	private boolean parsingArtist = false;
	private boolean parsingCountry = false;
	private boolean parsingAlbum = false;
	private boolean parsingTrack = false;
	private boolean parsingLyrics = false;
	private boolean parsingAlbumGenre = false;
	private boolean parsingAlbumArtist = false;

	/**
	 * Depth of the element now open, with the root at 1. It is raised in startElement and lowered
	 * only at the end of endElement, so inside endElement it equals the closing element's own
	 * depth.
	 */
	private int level = 0;
	/**
	 * Each of these records the depth at which its element opened. A direct child matches at that
	 * value plus one, and an image inside one wrapper element matches at plus two.
	 */
	private int albumLevel = 0;
	private int trackLevel = 0;
	private int videoLevel = 0;
	private int artistLevel = 0;
	private int countryLevel = 0;
	private int genreLevel = 0;

	public ArtistParseHandler() {
	};

	public SearchObject getCurrentSearchObject() {
		return currentSearchObject;
	}

	public void setCurrentSearchObject(SearchObject currentSearchObject) {
		this.currentSearchObject = currentSearchObject;
	}

	/**
	 * Returns the artist started last outside an album; for a list response that is the last
	 * artist in the list.
	 */
	public Artist getArtist() {
		return currentArtisObject;
	}

	/**
	 * Returns the list being filled, not a copy; null if no tracks element was seen.
	 */
	public ArrayList<Track> getTracks() {
		return tracksList;
	}

	public ArrayList<Artist> getArtistsList() {
		return currentArtistsList;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// The buffer is cleared before the name dispatch, so text from a previous sibling never
		// leaks into the next element.
		try {
			level++;
			// ///////////////////////////// Search Object
			contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			if (localName.equals("pagination")) {
				currentSearchObject = new SearchObject();
			} // END if (localName.equals("pagination")){

			// ///////////////////////////// Artists Parsing
			else if (localName.equals("artists")) {
				// xmlReader will Parsing ArtistsList
				currentArtistsList = new ArrayList<Artist>();
				parsingArtistsList = true;
			} else if (localName.equals("artist")) {
				// An artist opened while an album is open is that album's artist: no new Artist is
				// made, so its id and name overwrite the shared artist's fields.
				artistLevel = level;
				if (!parsingAlbum) {
					// xmlReader will Parsing Artist
					currentArtisObject = new Artist();
					parsingArtist = true;
				} else {
					parsingAlbumArtist = true;
				}
			}
			// ///////////////////////////// Albums Parsing
			else if (localName.equals("albums")) {

				// Each albums start replaces the list; the earlier list survives only if its
				// closing tag already handed it to the artist.
				albumsList = new ArrayList<Album>();

			} else if (localName.equals("album")) {
				// Example: an album opening at depth 4 sets albumLevel 4; its id closes at depth 5
				// and its thumb inside a wrapper at depth 6.
				albumLevel = level;
				currentAlbumObject = new Album();
				parsingAlbum = true;
			}
			// ///////////////////////////// Tracks Parsing
			else if (localName.equals("tracks")) {
				tracksList = new ArrayList<Track>();
			} else if (localName.equals("track")) {
				trackLevel = level;
				currentTrackObject = new Track();
				parsingTrack = true;
			} else if (localName.equals("country")) {
				countryLevel = level;
				parsingCountry = true;
			} else if (localName.equals("genre")) {
				genreLevel = level;
				parsingAlbumGenre = true;
			} else if (localName.equals("lyrics")) {
				// Gates the ar, en, fr and tr flags, which are read only while this is true.
				parsingLyrics = true;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		// Each branch matches the closing element's local name, and the depth tests pick which
		// open object owns the value. A thrown exception, for example from a non-numeric count or
		// a null object, skips the rest of the branch but not the depth decrement below.
		try {
			// ///////////////////////////// Search Object
			if (localName.equals("pagination")) {

			} else if (localName.equals("current_page")) {
				currentSearchObject.setCurrentPage(Integer.parseInt(contentOfCurrentProperty
						.toString().trim()));
			} else if (localName.equals("total_pages")) {
				currentSearchObject.setTotalPages(Integer.parseInt(contentOfCurrentProperty
						.toString().trim()));
			} else if (localName.equals("artists")) {
				parsingArtistsList = false;
			} else if (localName.equals("artist")) {
				// Added at close, so the artist already carries every field read inside it.
				if (parsingArtistsList) {
					currentArtistsList.add(currentArtisObject);
				}
				// parsingAlbum is still true only for an artist nested in an album, so this picks
				// which of the two flags to clear.
				if (!parsingAlbum) {
					parsingArtist = false;
				} else {
					parsingAlbumArtist = false;
				}
			}
			// ///////////////////////////// Albums Parsing
			else if (localName.equals("albums")) {
				// Hands the albums list to the current artist; with no artist started this throws
				// and the list is not attached.
				currentArtisObject.setAlbums(albumsList);
			} else if (localName.equals("album")) {
				parsingAlbum = false;
				// The album takes the artist's id, name and country as they stand when it closes,
				// after any artist nested in the album has written into the shared object.
				if ((currentAlbumObject != null) && (currentArtisObject != null)) {
					currentAlbumObject.setArtistId(currentArtisObject.getArtistId());
					currentAlbumObject.setArtistName(currentArtisObject.getArtistName());
					currentAlbumObject.setCountryName(currentArtisObject.getCountryName());
					// albumsList is null when album elements come without an albums wrapper; the
					// album is then built but kept in no list.
					if (albumsList != null) {
						albumsList.add(currentAlbumObject);
					}
				}

			}
			// ///////////////////////////// Tracks Parsing
			else if (localName.equals("tracks")) {

			} else if (localName.equals("track")) {

				// The track takes the current artist's id and name; if there is no artist or no
				// tracks list, the exception skips adding the track.
				currentTrackObject.setArtistId(currentArtisObject.getArtistId());
				currentTrackObject.setArtistName(currentArtisObject.getArtistName());
				tracksList.add(currentTrackObject);
				parsingTrack = false;
			} else if (localName.equals("country")) {
				parsingCountry = false;
			} else if (localName.equals("genre")) {
				parsingAlbumGenre = false;
			} else if (localName.equals("id")) {
				// parsingArtist stays true while an album inside the artist is read, so the depth
				// test separates owners. Example: artist at depth 2 and album at depth 4; an id
				// closing at depth 3 goes to the artist, one closing at depth 5 to the album.
				if ((parsingArtist || parsingAlbumArtist) && level == (artistLevel + 1)) {
					currentArtisObject.setArtistId(contentOfCurrentProperty.toString().trim());
				} else if (parsingAlbum && level == (albumLevel + 1)) {
					currentAlbumObject.setAlbumId(contentOfCurrentProperty.toString().trim());

					// Also copied into the last created track, if any.
					if (currentTrackObject != null) {
						currentTrackObject.setAlbumId(contentOfCurrentProperty.toString().trim());
					}
				} else if (parsingTrack && level == (trackLevel + 1)) {
					currentTrackObject.setTrackId(contentOfCurrentProperty.toString().trim());
				} else if (parsingAlbumGenre && level == (genreLevel + 1)) {
					// A genre's id and name go to the current album without checking that an album
					// is open.
					if (currentAlbumObject != null) {
						currentAlbumObject.setGenreId(contentOfCurrentProperty.toString().trim());
					}
				}
			} else if (localName.equals("name")) {
				if ((parsingArtist || parsingAlbumArtist) && level == (artistLevel + 1)) {
					currentArtisObject.setArtistName(contentOfCurrentProperty.toString().trim());
				} else if (parsingAlbum && level == (albumLevel + 1)) {
					currentAlbumObject.setAlbumName(contentOfCurrentProperty.toString().trim());
					if (currentTrackObject != null) {
						currentTrackObject.setAlbumName(contentOfCurrentProperty.toString().trim());
					}
				} else if (parsingTrack && level == (trackLevel + 1)) {
					currentTrackObject.setTrackName(contentOfCurrentProperty.toString().trim());
				} else if (parsingAlbumGenre && level == (genreLevel + 1)) {
					if (currentAlbumObject != null) {
						currentAlbumObject.setGenreName(contentOfCurrentProperty.toString().trim());
					}
				} else if (parsingCountry && level == (countryLevel + 1)) {
					// A country's name is stored on the artist, not on an album.
					currentArtisObject.setCountryName(contentOfCurrentProperty.toString().trim());
				}

			} else if (localName.equals("albums_count")) {
				// albums_count and tracks_count have no depth check; non-numeric text throws and
				// the count stays unset.
				currentArtisObject.setAlbumsCount(Integer.parseInt(contentOfCurrentProperty
						.toString().trim()));
			} else if (localName.equals("year")) {
				// No depth check: a year read while both an album and a track are open sets both,
				// and empty text is skipped rather than parsed.
				String year = contentOfCurrentProperty.toString().trim();
				if (parsingAlbum && (currentAlbumObject != null) && (year.length() > 0)) {
					currentAlbumObject.setYear(Integer.parseInt(year));
				}
				if (parsingTrack && (currentTrackObject != null) && (year.length() > 0)) {
					currentTrackObject.setYear(Integer.parseInt(year));
				}

			} else if (localName.equals("release_on")) {

				// Same rule as year: empty text is skipped, and an open album and an open track
				// both receive the value.
				String release_on = contentOfCurrentProperty.toString().trim();
				if (parsingAlbum && (currentAlbumObject != null) && (release_on.length() > 0)) {
					currentAlbumObject.setReleaseOn(release_on);
				}
				if (parsingTrack && (currentTrackObject != null) && (release_on.length() > 0)) {
					currentTrackObject.setReleaseOn(release_on);
				}
			} else if (localName.equals("duration")) {
				String duration = contentOfCurrentProperty.toString().trim();
				// The duration owner is the album or track now open whose direct child it is.
				if (parsingAlbum && level == (albumLevel + 1)) {
					if (currentAlbumObject != null) {
						// Non-numeric or empty duration stores 0 instead of leaving the field
						// unset.
						try {
							currentAlbumObject.setDuration(Integer.parseInt(duration));
						} catch (Exception ex) {
							currentAlbumObject.setDuration(0);
						}
					}
				} else if (parsingTrack && level == (trackLevel + 1)) {
					if (currentTrackObject != null) {
						try {
							currentTrackObject.setDuration(Integer.parseInt(duration));
						} catch (Exception ex) {
							currentTrackObject.setDuration(0);
						}
					}
				}
			} else if (localName.equals("tracks_count")) {
				currentAlbumObject.setTracksCount(Integer.parseInt(contentOfCurrentProperty
						.toString().trim()));
			}
			// ///////////////////////////// End Tracks Parsing
			// /////////////////////////// Thumbnail Url
			else if (localName.equals("thumb")) {
				// The album's thumb also becomes the album photo of the last created track, if
				// any.
				if (parsingAlbum && level == (albumLevel + 2)) {
					currentAlbumObject.setThumbnailUrl(contentOfCurrentProperty.toString().trim());
					if (currentTrackObject != null) {
						currentTrackObject.setThumbAlbumPhoto(contentOfCurrentProperty.toString()
								.trim());
					}
				} else if (parsingTrack && level == (trackLevel + 2)) {
					currentTrackObject.setThumbAlbumPhoto(contentOfCurrentProperty.toString().trim());
				} else if ((parsingArtist || parsingAlbumArtist) && level == (artistLevel + 2)) {
					currentArtisObject.setThumbnailUrl(contentOfCurrentProperty.toString().trim());
				}
			}
			// ///////////////////////// Medium url
			else if (localName.equals("medium")) {
				if (parsingAlbum && level == (albumLevel + 2)) {
					currentAlbumObject.setMediumPhotoUrl(contentOfCurrentProperty.toString()
							.trim());

					if (currentTrackObject != null) {
						currentTrackObject.setMediumAlbumPhoto(contentOfCurrentProperty.toString()
								.trim());
					}

				} else if (parsingTrack && level == (trackLevel + 2)) {
					currentTrackObject.setMediumAlbumPhoto(contentOfCurrentProperty.toString()
							.trim());
				} else if ((parsingArtist || parsingAlbumArtist) && level == (artistLevel + 2)) {
					currentArtisObject
							.setMediumPhotoUrl(contentOfCurrentProperty.toString().trim());
				}

			} else if (localName.equals("large")) {
				if (parsingAlbum && level == (albumLevel + 2)) {
					currentAlbumObject
							.setLargePhotoUrl(contentOfCurrentProperty.toString().trim());
					if (currentTrackObject != null) {
						currentTrackObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString()
								.trim());
					}

				} else if (parsingTrack && level == (trackLevel + 2)) {
					currentTrackObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString()
							.trim());
				} else if ((parsingArtist || parsingAlbumArtist) && level == (artistLevel + 2)) {
					currentArtisObject.setLargePhotoUrl(contentOfCurrentProperty.toString().trim());
				}
			} else if (localName.equals("original")) {
				// Both large and original write the track's large album photo, so whichever of the
				// two closes later wins.
				if (parsingAlbum && level == (albumLevel + 2)) {
					currentAlbumObject.setOriginalPhotoUrl(contentOfCurrentProperty.toString()
							.trim());

					if (currentTrackObject != null) {
						currentTrackObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString()
								.trim());
					}

				} else if (parsingTrack && level == (trackLevel + 2)) {
					currentTrackObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString()
							.trim());
				} else if ((parsingArtist || parsingAlbumArtist) && level == (artistLevel + 2)) {
					currentArtisObject.setOriginalPhotoUrl(contentOfCurrentProperty.toString()
							.trim());
				}
			}
			// ///////////////////////Ratings

			else if (localName.equals("rating")) {
				// A non-numeric rating throws and leaves the rating unset.
				if (parsingAlbum && level == (albumLevel + 1)) {
					currentAlbumObject
							.setRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				} else if (parsingTrack && level == (trackLevel + 1)) {
					currentTrackObject
							.setRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				}
			}
			// ///////////////////////Video and Audio

			else if (localName.equals("video")) {
				if (parsingTrack && level == (trackLevel + 1)) {
					// parseBoolean gives true only for the text true in any letter case; any other
					// text, including empty, gives false.
					currentTrackObject.setVideo(Boolean.parseBoolean(contentOfCurrentProperty
							.toString().trim()));
				}
			} else if (localName.equals("audio")) {
				if (parsingTrack && level == (trackLevel + 1)) {
					currentTrackObject.setAudio(Boolean.parseBoolean(contentOfCurrentProperty
							.toString().trim()));
				}
			}
			// ////////////////////Url links
			else if (localName.equals("video_url")) {
				// No flag or depth check: any video_url or track_url goes to the last created
				// track, and with no track the call throws and is skipped.
				currentTrackObject.setVideoUrlOnWebSite(contentOfCurrentProperty.toString().trim());

			} else if (localName.equals("track_url")) {
				currentTrackObject.setTrackUrlOnWebSite(contentOfCurrentProperty.toString().trim());
			} else if (localName.equals("url")) {
				// Only a url that is a direct child of a track is kept, stored as its album URL.
				if (parsingTrack && level == (trackLevel + 1)) {
					currentTrackObject.setAlbumUrlOnWebSite(contentOfCurrentProperty.toString()
							.trim());
				}
			} else if (localName.equals("youtube")) {
				if (currentTrackObject != null) {
					try {
						currentTrackObject
								.setYoutube(contentOfCurrentProperty.toString().trim());
					} catch (Exception ex) {
						currentTrackObject.setYoutube("");
					}
				}
			} else if (localName.equals("lyrics")) {
				parsingLyrics = false;
			} else if (localName.equals("ar")) {
				// Each language flag is stored only inside a lyrics element, on the last created
				// track.
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						currentTrackObject
								.setLyricsAr(Boolean.parseBoolean(contentOfCurrentProperty
										.toString().trim()));
					}
				}

			} else if (localName.equals("en")) {
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						currentTrackObject
								.setLyricsEn(Boolean.parseBoolean(contentOfCurrentProperty
										.toString().trim()));
					}
				}

			} else if (localName.equals("fr")) {
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						currentTrackObject
								.setLyricsFr(Boolean.parseBoolean(contentOfCurrentProperty
										.toString().trim()));
					}
				}

			} else if (localName.equals("tr")) {
				if (parsingLyrics) {
					if (currentTrackObject != null) {
						currentTrackObject
								.setLyricsTr(Boolean.parseBoolean(contentOfCurrentProperty
										.toString().trim()));
					}
				}

			}

		} catch (Exception ex) {

		}

		// Outside the try so the depth stays in step even when a branch throws; the guard keeps it
		// from going below zero.
		if (level > 0) {
			level--;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Appends rather than replaces, since a SAX parser may deliver one text node in several
		// calls.
		contentOfCurrentProperty.append(new String(ch, start, length));

	}
}

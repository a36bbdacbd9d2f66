/*
 * Parses a paged video listing from XML through SAX callbacks into a list of Video objects plus a
 * SearchObject holding the current and total page counts. startElement tracks element depth and
 * opens Video, Artist and Pays objects; characters collects text; endElement routes that text by
 * element name, depth and the open-entity flags. Artist and country data are attached to the
 * enclosing video when their elements close, and each video joins the list when it closes. Any
 * exception while handling a tag is swallowed, so a bad value only leaves that field unset, and
 * getVideos is read once parsing ends.
 */
package com.vallenix.artist.managers.handlers;

import android.util.Log;

import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Pays;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.utils.SearchObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VideoParseHandler extends DefaultHandler {

	/**
	 * Stays null until a videos element opens, so getVideos returns null for a document without
	 * one; each videos element starts a new list.
	 */
	private ArrayList<Video> videoList = null;
	private SearchObject currentSearchObject;
	private Video currentVideoObject = null;
	private Artist currentArtistObject = null;
	private Pays currentPaysObject = null;
	

	/**
	 * Set when the matching element opens and cleared when it closes; id and name elements are
	 * routed by combining these flags.
	 */
	private boolean parsingArtist, parsingCountry, parsingVideo, parsingGenre;

	/**
	 * level is the depth of the element being handled, counted from the videos element, and
	 * videoLevel is the depth at which the current video opened.
	 */
	private int level = 0, videoLevel = 0, artistLevel = 0, countryLevel = 0,
			genreLevel = 0;
	private StringBuilder contentOfCurrentProperty = new StringBuilder();

	public VideoParseHandler() {
		super();
	}



	public ArrayList<Video> getVideos() {
		return videoList;
	}
	

	public SearchObject getCurrentSearchObject() {
		return currentSearchObject;
	}

	public void setCurrentSearchObject(SearchObject currentSearchObject) {
		this.currentSearchObject = currentSearchObject;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		try {

			// Incremented before the name checks, so the depth stored for a video, artist or
			// country below includes that element itself.
			level++;

			if (localName.equals("pagination")) {

				currentSearchObject = new SearchObject();

			} else if (localName.equals("videos")) {

				// Resetting after the increment puts videos at depth 0, so each video is depth 1,
				// its direct children depth 2 and their children depth 3.
				level = 0;
				videoList = new ArrayList<Video>();

			} else if (localName.equals("video")) {

				videoLevel = level;
				currentVideoObject = new Video();

				parsingVideo = true;

			} else if (localName.equals("artist")) {

				artistLevel = level;

				currentArtistObject = new Artist();

				parsingArtist = true;

			} else if (localName.equals("country")) {

				countryLevel = level;

				currentPaysObject = new Pays();

				parsingCountry = true;

			}

			// Cleared at every start tag, so at a closing tag the buffer holds only text read
			// since the most recently opened element.
			contentOfCurrentProperty.delete(0, contentOfCurrentProperty
					.length());
		} catch (Exception e) {
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		try {

			if ( !localName.equals("pagination")) {

				if (localName.equals("current_page")) {

					// A page value that is not an integer throws and the catch below drops it,
					// leaving the field as it was.
					currentSearchObject.setCurrentPage(Integer
							.parseInt(contentOfCurrentProperty.toString()
									.trim()));

				} else if (localName.equals("total_pages")) {

					currentSearchObject.setTotalPages(Integer
							.parseInt(contentOfCurrentProperty.toString()
									.trim()));

				} else if (localName.equals("tracks")) {

				} else if (localName.equals("video")) {

					// A video that closes before any videos element opened is not kept.
					if (videoList != null) {

						videoList.add(currentVideoObject);
					}
					
					parsingVideo = false;

				} else if (localName.equals("artist")) {

					currentVideoObject.setArtiste(currentArtistObject);
					

					parsingArtist = false;

				} else if (localName.equals("country")) {

					// Only the country's id and name are copied onto the video; the Pays object
					// itself is not stored.
					currentVideoObject.setPaysId(currentPaysObject.getPaysId());
					currentVideoObject.setCountryName(currentPaysObject
							.getPaysName());

					parsingCountry = false;

				} else if (localName.equals("thumb")
						&& level == videoLevel + 2) {
					// level has not been decremented yet, so it equals this element's depth; with
					// video at 1, a thumb, medium or original inside a container at 2 is at 3,
					// which is videoLevel + 2.
					currentVideoObject.setThumbAlbumPhoto(contentOfCurrentProperty
							.toString().trim());
				} else if (localName.equals("medium")
						&& level == videoLevel + 2) {
					currentVideoObject.setMediumAlbumPhoto(contentOfCurrentProperty
							.toString().trim());
				} else if (localName.equals("original")
						&& level == videoLevel + 2) {
					currentVideoObject.setLargeAlbumPhoto(contentOfCurrentProperty
							.toString().trim());

				} else if (localName.equals("id")) {

					// Only a direct child of the video counts as the track id: video at 1, id at
					// 2.
					if (parsingVideo && level == (videoLevel + 1)) {

						currentVideoObject
								.setTrackId(contentOfCurrentProperty.toString()
										.trim());
					}
					// An id closing while an artist is open and no country is becomes the artist
					// id, at whatever depth it sits.
					if (parsingVideo && parsingArtist && !parsingCountry) {

						currentArtistObject.setArtistId(contentOfCurrentProperty
								.toString().trim());
					}

					// A country's id is only recorded when the country is nested inside an artist
					// within a video.
					if (parsingVideo && parsingCountry && parsingArtist) {

						currentPaysObject.setPaysId(contentOfCurrentProperty
								.toString().trim());
					}

				} else if (localName.equals("name")) {
					Log.e("level,videoLevel,name", level+","+videoLevel+","+contentOfCurrentProperty.toString().trim());
					if (parsingVideo && level == (videoLevel + 1)) {

						currentVideoObject
								.setTrackName(contentOfCurrentProperty
										.toString().trim());
					}

					if (parsingVideo && parsingArtist && !parsingCountry) {

						currentArtistObject.setArtistName(contentOfCurrentProperty
								.toString().trim());
					}

					if (parsingVideo && parsingCountry && parsingArtist) {

						currentPaysObject.setPaysName(contentOfCurrentProperty
								.toString().trim());
					}

				} else if (localName.equals("rating")) {

					String rating = contentOfCurrentProperty.toString().trim();

					if (parsingVideo && level == (videoLevel + 1)) {
						// A rating that is empty or not an integer throws here and leaves the
						// rating unset.
						currentVideoObject.setRating(Integer.parseInt(rating));
					}
				} else if (localName.equals("video_url") && level == (videoLevel + 1)) {

					currentVideoObject.setVideoUrlOnWebSite(contentOfCurrentProperty
							.toString().trim());
				} else if (localName.equals("duration")
						&& level == (videoLevel + 1)) {
					// Unlike rating, a duration that does not parse is stored as 0 by its own
					// catch rather than left unset.
					if (currentVideoObject != null) {
						try {
							currentVideoObject
									.setDuration(Integer
											.parseInt(contentOfCurrentProperty
													.toString().trim()));
						} catch (Exception exx) {
							currentVideoObject.setDuration(0);
						}

					}
				} else if (localName.equals("release_on")
						&& level == (videoLevel + 1)) {
					if (currentVideoObject != null) {
						currentVideoObject.setReleaseOn(contentOfCurrentProperty
								.toString().trim());
					}
				}

			}

		} catch (Exception ex) {

		}

		// Outside the try, so a value that fails to parse, such as an empty rating, still
		// lowers the depth. The guard keeps depth from going below zero.
		if (level > 0) {
			level--;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {

		contentOfCurrentProperty.append(new String(ch, start, length));
	}

}

/*
 * Builds a list of Video objects, each linked to an Artist, plus page counters, from a SAX event
 * stream. startElement raises a depth counter, creates objects for pagination, artist and video
 * elements, then clears the text buffer; characters appends text. endElement stores the text on
 * the open video or artist chosen by depth and links the artist when a video closes, then lowers
 * the depth. Depth restarts at zero at the videos element, so video depths are counted from there,
 * and exceptions in the callbacks are swallowed.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.utils.SearchObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArtistVideosParseHandler extends DefaultHandler  {

	private ArrayList<Video> videoList = null;
	private Video currentVideoObject = null;
	/**
	 * Replaced at each artist start; every video that closes afterwards is linked to this same
	 * object until the next artist starts.
	 */
	private Artist currentArtistObject = null;
	/**
	 * Depth of the open element; inside endElement it still equals the closing element's depth.
	 */
	private int level = 0;
	private int videoLevel = 0;
	private int artistLevel = 0;
	private int countryLevel = 0;
	private int genreLevel = 0;
	private SearchObject currentSearchObject;
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	private boolean parsingArtist;
	private boolean parsingCountry;
	private boolean parsingGenre;
	private boolean parsingVideo;
	
	
	
	
		public ArtistVideosParseHandler() {
		};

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

				level++;
				if (localName.equals("pagination")) {
					currentSearchObject = new SearchObject();
				}else if (localName.equals("artist")){
					artistLevel = level;
					currentArtistObject = new Artist();
					parsingArtist = true;
				}
				else if (localName.equals("videos")) {
					// Reset after the increment, so videos itself sits at depth 0. Example: a
					// video directly under it has depth 1, its id closes at 2, which is videoLevel
					// plus one, and a thumb inside a wrapper at 3, videoLevel plus two.
					level = 0;
					
					videoList = new ArrayList<Video>();
				} else if (localName.equals("video")) {
					videoLevel = level;
					currentVideoObject = new Video();
					parsingVideo = true;
				}  			
				
				// Cleared after the dispatch at every start, so at a leaf's end the buffer holds
				// only that leaf's text.
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());

			} // END try
			catch (Exception ex) {
				
			}
		} // END public void startElement(String namespaceURI,String localName ,
			// String qName

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			try {
				// ///////////////////////////// Search Object
				if (localName.equals("pagination")) {

				}
				else if (localName.equals("current_page")) {
					currentSearchObject.setCurrentPage(Integer
							.parseInt(contentOfCurrentProperty.toString().trim()));
				}
				else if (localName.equals("total_pages")) {
					currentSearchObject.setTotalPages(Integer
							.parseInt(contentOfCurrentProperty.toString().trim()));
				}
				// ///////////////////////// Start Artist
				else if(localName.equals("artist")) {
					parsingArtist = false;
				}
				else if (localName.equals("videos")) {
					
				}
				
				// ///////////////////////// Start Video
				else if (localName.equals("video")) {
					// With no artist started the artist is null, these calls throw, and the video
					// is not added to the list.
					currentVideoObject.setArtiste(currentArtistObject);
					currentVideoObject.setArtistName(currentArtistObject.getArtistName());
					currentVideoObject.setArtistId(currentArtistObject.getArtistId());
					videoList.add(currentVideoObject);
					parsingVideo = false;
				}
				// ////////////////// ARTIST ID
				else if (localName.equals("id")) {
					// The video is tested first: an id one level below the video is its track id,
					// otherwise an id one level below the artist is the artist id.
					if(parsingVideo && level == (videoLevel+1))
						currentVideoObject.setTrackId(contentOfCurrentProperty.toString().trim());
					else if (parsingArtist && level == (artistLevel + 1))
						currentArtistObject.setArtistId(contentOfCurrentProperty.toString().trim());
				}
				// ////////////////////ARTIST NAME
				else if(localName.equals("name")){
					if(parsingVideo &&  level == (videoLevel+1))
						currentVideoObject.setTrackName(contentOfCurrentProperty.toString().trim());
					else if (parsingArtist  &&  level == (artistLevel+1))
						currentArtistObject.setArtistName(contentOfCurrentProperty.toString().trim());
					
				}// /////////////////////// Thumb
				else if (localName.equals("thumb")) {
					// Only depth is checked, not parsingVideo, so any thumb two levels below the
					// last video's depth is taken.
					if (level == (videoLevel + 2)) {
						currentVideoObject.setThumbAlbumPhoto(contentOfCurrentProperty.toString().trim());	
						
					}}
				else if (localName.equals("medium")) {
						if (level == (videoLevel + 2)) {
							
							currentVideoObject.setMediumAlbumPhoto(contentOfCurrentProperty.toString().trim());
						}					
				}else if (localName.equals("original")) {
					// original, not large, fills the large album photo; large elements are not
					// read.
					if (level == (videoLevel + 2)) {
						currentVideoObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString().trim());
					}}
				// //////////////////// Rating
				else if (localName.equals("rating")) {
					String rating = contentOfCurrentProperty.toString().trim();
					if (parsingVideo && level == (videoLevel + 1)) {
						// A non-numeric rating throws; the depth decrement after the try still runs.
						currentVideoObject.setRating(Integer.parseInt(rating));
					}
				}
				
				else if (localName.equals("duration")) {
					// Non-numeric or empty duration stores 0 instead of leaving it unset.
					if(level == (videoLevel + 1)){
						if (currentVideoObject != null) {
							try {
								currentVideoObject.setDuration(Integer
										.parseInt(contentOfCurrentProperty
												.toString().trim()));
							} catch (Exception ex) {
								currentVideoObject.setDuration(0);
							}
						}
					}
			}else if (localName.equals("release_on")) {
				// release_on, video_url and track_url are kept only as direct children of the last
				// started video.
				if(level == (videoLevel + 1)){
					if (currentVideoObject != null) {
						currentVideoObject.setReleaseOn(contentOfCurrentProperty.toString().trim());
					}
				}
			}else if (localName.equals("video_url")) {
				if(level == (videoLevel + 1)){
					if (currentVideoObject != null) {
						currentVideoObject.setVideoUrlOnWebSite(contentOfCurrentProperty.toString().trim());
					}
				}
			}else if (localName.equals("track_url")) {
				if(level == (videoLevel + 1)){
					if (currentVideoObject != null) {
						currentVideoObject.setTrackUrlOnWebSite(contentOfCurrentProperty.toString().trim());
					}
				}
			}
				
			} // END try

			catch (Exception ex) {

				
			}

			// After the try, so depth returns to the parent's even when a value fails to parse.
			if (level > 0) {
				level--;
			}
		}
		
		
		
		
		@Override
		public void characters(char[] ch, int start, int length) {
			// Appends because a SAX parser may split one text node across several calls.
			contentOfCurrentProperty.append(new String(ch, start, length));
			
		}
	}

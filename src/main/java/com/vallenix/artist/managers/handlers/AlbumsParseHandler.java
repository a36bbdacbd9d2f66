package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.SearchObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX parse handler parses XML document that returned from the web site
 * when requesting albums. This handler extracts all album details and 
 * returns an ArrayList with the retrieved objects.
 */
public class AlbumsParseHandler extends DefaultHandler {
    
    // Keeps pagination details like: total pages, current page, etc.
    private SearchObject currentSearchObject;
    // All albums objects will be returned in this ArrayList
    private ArrayList<Album> albumsList = null;
    // All album tracks objects will be added to this list
    private ArrayList<Track> tracksList = null;
    // The current album object
    private Album currentAlbumObject = null;
    // The current track object
    private Track currentTrackObject = null;
    // Used when retrieving the XML properties inside an XML element
    private StringBuilder contentOfCurrentProperty = new StringBuilder();

    // Holds the current parsing XML element
    private boolean parsingAlbum = false;
    private boolean parsingAlbumGenre = false;
    private boolean parsingTrack = false;
    private boolean parsingLyrics = false;
    private boolean parsingTrackGenre = false;
    private boolean parsingArtist = false;
    private boolean parsingCountry = false;
    private boolean parsingVideo = false;
    
    //---------------------------------------
    // Holds the current level in the document
    // Some XML elements is exists in album and track, 
    // so we need to know in which one of them 
    // we are parsing in each moment.
    //---------------------------------------
    // Holds the current elements level, the level starts with 0
    private int level = 0;
    // Holds the album element level in the XML document
    private int albumLevel = 0; 
    // Holds the track element level in the XML document
    private int trackLevel = 0;
    // Holds the video element level in the XML document
    private int videoLevel = 0;
    // Holds the artist element level in the XML document
    private int artistLevel = 0;
    // Holds the country element level in the XML document
    private int countryLevel = 0;
    // Holds the genre element level in the XML document
    private int genreLevel = 0;
    
    // returns pagination details object like: total pages, current page, etc.
    public SearchObject getCurrentSearchObject() {
        // This is null until a <pagination> element has been parsed.
        return currentSearchObject;
    }
    
    public void setCurrentSearchObject(SearchObject currentSearchObject) {
        this.currentSearchObject = currentSearchObject;
    }
    
    // returns albums list
    public ArrayList<Album> getAlbums() {
        // This is null when the document had no <albums> element. For a single-album response, use
        // getAlbum instead.
        return albumsList;
    }
    
    // returns the current album object 
    public Album getAlbum() {
        // After the parse this is the last <album> seen. It is still available when no albums list
        // was built.
        return currentAlbumObject;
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
        // Any exception thrown while handling a start tag is swallowed, so a bad element never
        // stops the parse. The level has already been raised by then, which keeps it in step with
        // the decrement in endElement.
        try {
            level++;
            // clear the StringBuilder when the element started
            contentOfCurrentProperty.delete(0,
                    contentOfCurrentProperty.length());
            
            // The buffer was just cleared for every start tag, so at the end tag it holds only the
            // text after the last child element. For leaf elements like <id> that is exactly their
            // value.
            if (localName.equals("pagination")) {
                // a new element of SearchObject created
                currentSearchObject = new SearchObject();
            } else if (localName.equals("albums")) {
                // a new albums list created
                albumsList = new ArrayList<Album>();
            } else if (localName.equals("album")) {
                // if element is album set albumLevel to current level, 
                // this will be used to know which <id>,<name> to decipher
                albumLevel = level;
                // a new album object created
                currentAlbumObject = new Album();
                // set parsingAlbum element to true
                parsingAlbum = true;
            } else if (localName.equals("tracks")) {
                // a new tracks list created
                tracksList = new ArrayList<Track>();
            } else if (localName.equals("track")) {
                // if element is track set trackLevel to current level, 
                // this will be used to know which <id>,<name> to decipher
                trackLevel = level;
                // a new track object created
                currentTrackObject = new Track();
                // set parsingTrack element to true
                parsingTrack = true;
            } else if (localName.equals("artist")) {
                // set artistLevel so we can know if this <id>,<name> for artist
                artistLevel = level;
                // set parsingArtist element to true 
                parsingArtist = true;
            } else if (localName.equals("genre")) {
                // set genreLevel so we can know if this <id>,<name> for genre
                genreLevel = level;
                // The same <genre> tag can belong to a track or to the album, and parsingTrack
                // decides which. endElement checks parsingTrack again, so a genre must open and
                // close inside the same track or outside all tracks.
                if (parsingTrack) {
                    // set parsingGenre element to true
                    parsingTrackGenre = true;
                } else {
                    // set parsingGenre element to true
                    parsingAlbumGenre = true;
                }
                
            } else if (localName.equals("country")) {
                // set countryLevel so we can know if this <id>,<name> for country
                countryLevel = level;
                // set parsingCountry element to true
                parsingCountry = true;
            } else if (localName.equals("video")) {
                // set videoLevel to the level of the video element
                videoLevel = level;
                // set parsingVideo element to true
                parsingVideo = true;
            } else if (localName.equals("lyrics")) {
                // set parsingLyrics element to true
                parsingLyrics = true;
            }
        } catch (Exception ex) {

        }
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
    throws SAXException {
        try {
            // Each branch reads the buffer before the finally block lowers the level. So the level
            // checks below compare against the depth of the element that is closing. Example:
            // album opened at level 3 makes its <id> level 4, which equals albumLevel + 1.
            if (localName.equals("albums") || localName.equals("pagination")) {
                // do nothing just skip the element
            } else if (localName.equals("current_page")) {
                // set the search object current page
                currentSearchObject.setCurrentPage(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            } else if (localName.equals("total_pages")) {
                // set the search object total pages value
                currentSearchObject.setTotalPages(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            } else if (localName.equals("album")) {
                // add the album only if an albums list was started
                if (albumsList != null) {
                    // add the album to the albums list
                    albumsList.add(currentAlbumObject);
                }
                // end of adding album, so set parsingAlbum element to false
                parsingAlbum = false;
            } else if (localName.equals("tracks")) {
                // set the tracks list when we have read all the current album tracks
                currentAlbumObject.setTracks(tracksList);
            } else if (localName.equals("track")) {
                // set the track properties with it's album properties
                // for example: currentTrack.setAlbumId(currentAlbum.getAlbumId())
                currentTrackObject.setAlbumId(currentAlbumObject.getAlbumId());
                // Track fields are copied from the album when each track closes. Album fields that
                // appear after the <tracks> element in the document are therefore not copied onto
                // its tracks.
                currentTrackObject.setAlbumName(currentAlbumObject.getAlbumName());
                currentTrackObject.setArtistId(currentAlbumObject.getArtistId());
                currentTrackObject.setArtistName(currentAlbumObject.getArtistName());
                // The photo URLs come from the album's thumb/medium/large elements, which must
                // precede the tracks for the track to get them.
                currentTrackObject.setThumbAlbumPhoto(currentAlbumObject.getThumbnailUrl());
                currentTrackObject.setMediumAlbumPhoto(currentAlbumObject.getMediumPhotoUrl());
                currentTrackObject.setLargeAlbumPhoto(currentAlbumObject.getLargePhotoUrl());
                currentTrackObject.setAlbumUrlOnWebSite(currentAlbumObject.getAlbumUrlOnWebSite());
                // The album's year is copied as a number unless the track has its own, so an album
                // without a year gives a release date like "0-1-1". A year of 2005 gives "2005-1-1".
                if (currentTrackObject.getYear() == 0)
                    currentTrackObject.setYear(currentAlbumObject.getYear());
                // set a fixed date for all the tracks release date (January 1)
                currentTrackObject.setReleaseOn(currentAlbumObject.getYear() + "-1-1");
                // add the current track to the tracks list
                tracksList.add(currentTrackObject);
                // end of adding track, so set parsingTrack element to false
                parsingTrack = false;
            } else if (localName.equals("artist")) {
                // end of adding artist, so set parsingArtist element to false 
                parsingArtist = false;
            } else if (localName.equals("genre")) {
                // end of adding genre, so set parsingGenre element to false
                if (parsingTrack) {
                    // This mirrors startElement: only the flag chosen by parsingTrack at that
                    // moment is cleared.
                    parsingTrackGenre = false;
                } else {
                    parsingAlbumGenre  = false;
                }
                
            } else if (localName.equals("country")) {
                // end of adding country, so set parsingCountry element to false
                parsingCountry = false;
            } else if (localName.equals("id")) {
                // if parsingAlbum set album ID
                if (parsingAlbum && (level == albumLevel + 1)) {
                    // Branch order matters. An <id> directly under <album> wins, then artist,
                    // album genre and track. The level checks keep a nested id from overwriting a
                    // parent's id.
                    currentAlbumObject.setAlbumId(contentOfCurrentProperty.toString().trim());
                } else if (parsingArtist && (level == artistLevel + 1)) {
                    // if parsingArtist set artist ID
                    currentAlbumObject.setArtistId(contentOfCurrentProperty.toString().trim());
                } else if (parsingAlbumGenre && (level == genreLevel + 1)) {
                    // if parsingAlbumGenre set album genre ID
                    currentAlbumObject.setGenreId(contentOfCurrentProperty.toString().trim());
                } else if (parsingTrack && (level == trackLevel + 1)) {
                    // if parsingTrack set track ID
                    currentTrackObject.setTrackId(contentOfCurrentProperty.toString().trim());
                }
            } else if (localName.equals("name")) {
                // if parsingAlbum set album name
                if (parsingAlbum && (level == albumLevel + 1)) {
                    // Artist and country names are stored on the album, not on the track, even
                    // when the artist element sits inside a track.
                    currentAlbumObject.setAlbumName(contentOfCurrentProperty.toString().trim());
                } else if (parsingArtist && (level == artistLevel + 1)) {
                    // if parsingArtist set artist name
                    currentAlbumObject.setArtistName(contentOfCurrentProperty.toString().trim());
                } else if (parsingAlbumGenre && (level == genreLevel + 1)) {
                    // if parsingAlbumGenre set album genre name
                    currentAlbumObject.setGenreName(contentOfCurrentProperty.toString().trim());
                } else if (parsingTrack && (level == trackLevel + 1)) {
                    // if parsingTrack set track name
                    currentTrackObject.setTrackName(contentOfCurrentProperty.toString().trim());
                } else if (parsingCountry && (level == countryLevel + 1)) {
                    // if parsingCountry set album country name
                    currentAlbumObject.setCountryName(contentOfCurrentProperty.toString().trim());
                }
            } else if (localName.equals("year")) {
                // if at album level set album release year
                String year = contentOfCurrentProperty.toString().trim();
                // An album-level year is only parsed when non-empty. A non-numeric value throws
                // into the outer catch, which leaves the previous year in place.
                if (level == albumLevel + 1) {
                    if (year.length() > 0) {
                        // An empty album year keeps whatever the Album already holds.
                        currentAlbumObject.setYear(Integer.parseInt(year));
                    }
                } else if (currentTrackObject != null) {
                    // Any <year> not directly under the album goes to the current track, whatever
                    // its depth. A non-numeric value becomes 0.
                    try {
                        // otherwise set track release year
                        // if the value is numeric
                        currentTrackObject.setYear(Integer.parseInt(year));
                    } catch (Exception e) {
                        // An empty or non-numeric track year is stored as 0 rather than left
                        // unset.
                        currentTrackObject.setYear(0);
                    }
                }
            } else if (localName.equals("duration")) {
                // if at album level set album duration in seconds
                String duration = contentOfCurrentProperty.toString().trim();
                // This follows the same rules as year: empty album duration is ignored, and a bad
                // track duration becomes 0.
                if (level == albumLevel + 1) {
                    if (duration.length() > 0) {
                        currentAlbumObject.setDuration(Integer.parseInt(duration));
                    }
                } else if (currentTrackObject != null) {
                    try {
                        // otherwise set track duration
                        // if the value is numeric
                        currentTrackObject.setDuration(Integer.parseInt(duration));
                    } catch (Exception e) {
                        currentTrackObject.setDuration(0);
                    }
                }
            } else if (localName.equals("tracks_count")) {
                // set the album tracks count if the value exists
                String trackCount = contentOfCurrentProperty.toString().trim();
                // A non-numeric count throws into the outer catch and is silently skipped.
                if (trackCount.length() > 0) {
                    currentAlbumObject.setTracksCount(Integer.parseInt(trackCount));
                }
            } else if (localName.equals("rating")) {
                // if parsingAlbum set album rating
                String rating = contentOfCurrentProperty.toString().trim();
                // These two checks are independent, not else-if. A non-numeric rating is swallowed
                // by the outer catch, leaving the rating unset.
                if (parsingAlbum && (level == albumLevel + 1)) {
                    currentAlbumObject.setRating(Integer.parseInt(rating));
                }
                // if parsingTrack set track rating
               if (parsingTrack && (level == trackLevel + 1)) {
                    // A track rating only applies when it sits directly under <track>.
                    currentTrackObject.setRating(Integer.parseInt(rating));
                }
            } else if (localName.equals("thumb") && (contentOfCurrentProperty.toString().startsWith("http")) && level == albumLevel + 2) {
                // set album photo URL for thumb size
                currentAlbumObject.setThumbnailUrl(contentOfCurrentProperty.toString().trim());
            } else if (localName.equals("medium") && (contentOfCurrentProperty.toString().startsWith("http")) && level == albumLevel + 2) {
                // set album photo URL for medium size
                currentAlbumObject.setMediumPhotoUrl(contentOfCurrentProperty.toString().trim());
            } else if (localName.equals("large") && (contentOfCurrentProperty.toString().startsWith("http")) && level == albumLevel + 2) {
                // set album photo URL for large size
                currentAlbumObject.setLargePhotoUrl(contentOfCurrentProperty.toString().trim());
            } else if (localName.equals("original") && (contentOfCurrentProperty.toString().startsWith("http")) && level == albumLevel + 2) {
                // set album photo URL for original size
                currentAlbumObject.setOriginalPhotoUrl(contentOfCurrentProperty.toString().trim());
            } else if (localName.equals("video")) {
                // set track video property if it was true
               if (parsingTrack) {
                    // only set the property and do not read heigt and width of video
                    currentTrackObject.setVideo(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
               }
               // end of adding video, so set parsingVideo element to false 
               parsingVideo = false;
            } else if (localName.equals("audio")) {
                // set track audio property if it was true
               if (parsingTrack) {
                   // if this track contains audio 
                   currentTrackObject.setAudio(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
               }
            } else if (localName.equals("url")) {
                // if parsingAlbum set album url inside the web site
                if ((parsingAlbum) && (level == albumLevel + 1)) {
                    // Only a <url> directly under <album> is taken. Deeper urls, for example
                    // inside artist, are ignored.
                    currentAlbumObject.setAlbumUrlOnWebSite(contentOfCurrentProperty.toString().trim());
                }
            } else if (localName.equals("track_url")) {
                // if parsingTrack set track url inside the web site
                if ((parsingTrack) && (level == trackLevel + 1)) {
                    // track_url must be a direct child of <track> to be stored.
                    currentTrackObject.setTrackUrlOnWebSite(contentOfCurrentProperty.toString().trim());
                }
            } else if (localName.equals("youtube")) {
                // A <youtube> before any track has been seen is ignored. After that it goes to the
                // most recent track, even once that track has closed.
                if (currentTrackObject != null) {
                    try {
                        // set the youtube video of track
                        currentTrackObject.setYoutube(contentOfCurrentProperty.toString().trim());
                    } catch (Exception e) {
                        // If setting the value fails, the track falls back to an empty string.
                        currentTrackObject.setYoutube("");
                    }
                }
            } else if (localName.equals("lyrics")) {
                // end of adding lyrics for the current track
                parsingLyrics = false;
            } else if (localName.equals("ar")) {
                // if parsingLyrics and ar set lyricsAr to the value of element 
                if (parsingLyrics) {
                    // Boolean.parseBoolean returns true only for "true" in any letter case.
                    // Anything else, including empty text, gives false.
                    if (currentTrackObject != null) {
                        try {
                            // if we are parsing lyricsAr property of track
                            currentTrackObject.setLyricsAr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
                        } catch (Exception e) {
                            
                        }
                    }
                }
            } else if (localName.equals("en")) {
                // if parsingLyrics and en set lyricsEn to the value of element 
                if (parsingLyrics) {
                    if (currentTrackObject != null) {
                        try {
                            // if we are parsing lyricsEn property of track
                            currentTrackObject.setLyricsEn(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
                        } catch (Exception e) {
                            
                        }
                    }
                }
            } else if (localName.equals("fr")) {
                // if parsingLyrics and fr set lyricsFr to the value of element 
                if (parsingLyrics) {
                    if (currentTrackObject != null) {
                        try {
                            // if we are parsing lyricsFr property of track
                            currentTrackObject.setLyricsFr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
                        } catch (Exception e) {
                            
                        }
                    }
                }
            } else if (localName.equals("tr")) {
                // if parsingLyrics and tr set lyricsTr to the value of element 
                if (parsingLyrics) {
                    if (currentTrackObject != null) {
                        try {
                            // if we are parsing lyricsTr property of track
                            currentTrackObject.setLyricsTr(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
                        } catch (Exception e) {
                            
                        }
                    }
                }
            }
        } catch (Exception ex) {
            
        } finally {
            // decrease the current XML elements level
            if (level > 0) {
                // The guard keeps the level from going negative if end tags outnumber start tags.
                level--;
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so text is appended and only read
        // at the end tag.
        contentOfCurrentProperty.append(new String(ch, start, length));
    }
    
}

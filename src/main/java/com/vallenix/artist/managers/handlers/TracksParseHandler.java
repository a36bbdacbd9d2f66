/*
 * Turns the SAX events of a paged track listing into a list of Track objects and a SearchObject
 * that holds the page numbers. startElement raises a shared depth counter and clears the text
 * buffer. For track, album, artist, country, genre and lyrics it also records the depth where the
 * element opened and sets a flag. characters appends text. endElement uses the element name, the
 * flags and the depth compared with those recorded depths to choose the Track setter for the
 * buffered text, then lowers the depth.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.SearchObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler used to parse a list of tracks
 */
public class TracksParseHandler extends DefaultHandler {
    
    /**
     * Stays null until a tracks element opens, so getTracks returns null for a document without
     * one, and tracks closed before it are not collected.
     */
    private ArrayList<Track> tracksList;
    /**
     * Created at each track start and not cleared when the track closes, so elements read
     * afterwards still write to the last track opened.
     */
    private Track currentTrackObject;
    /**
     * Depth of the element being handled, with the root at 1. endElement compares it before
     * decrementing, so there it equals the closing element's own depth.
     */
    private int level;
    /**
     * Depths recorded when these elements open; a field at recordedDepth+1 is a direct child. With
     * track at 3 and its album at 4, an id closing at 5 is the album id and an id closing at 4 is
     * the track id.
     */
    private int albumLevel;
    private int trackLevel;
    private int videoLevel;
    private int artistLevel;
    private int countryLevel;
    private int genreLevel;
    /**
     * Flags are set when the element opens and cleared when it closes. They stay true while nested
     * children are handled, so the depth tests in endElement, not the flags alone, pick the owner.
     */
    private boolean parsingAlbum;
    private boolean parsingTrack;
    private boolean parsingArtist;
    private boolean parsingCountry;
    private boolean parsingAlbumGenre;
    private boolean parsingTrackGenre;
    private boolean parsingLyrics;

    /**
     * Filled by current_page and total_pages, which need it to exist. It is created at a
     * pagination start or supplied through setCurrentSearchObject.
     */
    private SearchObject currentSearchObject;
    // Property used to save the text content of the current element being parsed
    private StringBuilder contentOfCurrentProperty;
    
    public TracksParseHandler( ) {
        tracksList = null;
        currentTrackObject = null;
        level = 0;
        albumLevel = 0;
        trackLevel = 0;
        videoLevel = 0;
        artistLevel = 0;
        countryLevel = 0;
        genreLevel = 0;
        contentOfCurrentProperty = new StringBuilder();
    }
    
    public ArrayList<Track> getTracks() {
        return tracksList;
    }
    
    public SearchObject getCurrentSearchObject( ) {
        return currentSearchObject;
    }
    
    public void setCurrentSearchObject( SearchObject obj )
    {
        currentSearchObject = obj;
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
        try
        {
            level ++;
            // Clearing at every start leaves only the text since the last start tag, which for a
            // leaf element is exactly its own text.
            contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
            if(localName.equals("pagination")) {
                currentSearchObject = new SearchObject();
            }else if(localName.equals("tracks")) {
                tracksList = new ArrayList<Track>( );
            }else if(localName.equals("track")) {
                trackLevel = level;
                currentTrackObject = new Track();
                parsingTrack = true;
            }else if(localName.equals("genre")) {
                genreLevel = level;
                if(parsingAlbum) {
                    parsingAlbumGenre = true;
                }else if(parsingTrack) {
                    parsingTrackGenre = true;
                }
            }else if(localName.equals("album")) {
                albumLevel = level;
                parsingAlbum = true;
            }else if(localName.equals("artist")) {
                artistLevel = level;
                parsingArtist = true;
            }else if(localName.equals("country")) {
                countryLevel = level;
                parsingCountry = true;
            }else if(localName.equals("lyrics")) {
                parsingLyrics = true;
            }
        }catch(Exception e) {
            
        }
    }
    
    /**
     * Routes the buffered text by element name. For names used in several contexts (id, name,
     * rating), the first branch whose flag and depth both match wins: track genre, then album,
     * artist, country, and the track itself last.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
        
        if(localName.equals("pagination")) {
        }else if(localName.equals("current_page")) {
            // Empty or non-numeric page text makes Integer.parseInt throw NumberFormatException
            // out of endElement.
            currentSearchObject.setCurrentPage(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
        }else if(localName.equals("total_pages")) {
            currentSearchObject.setTotalPages(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
        }else if(localName.equals("tracks")) {
        }else if(localName.equals("track")) {
            if(tracksList != null ) {
                tracksList.add(currentTrackObject);
            }
            parsingTrack = false;
        }else if(localName.equals("genre")) {
            if(parsingAlbum) {
                parsingAlbumGenre = false;
            }else if(parsingTrack) {
                parsingTrackGenre = false;
            }
        }else if(localName.equals("album")) {
                parsingAlbum = false;
        }else if(localName.equals("artist")) {
            parsingArtist = false;
        }else if(localName.equals("country")) {
            parsingCountry = false;
        }else if(localName.equals("thumb")) {
            // Accepts a thumb that is a grandchild of the track or of an album; either way it
            // fills the track's album photo fields.
            if( (parsingTrack && level == trackLevel+2)
                    ||
               (parsingAlbum && level == albumLevel+2)){
                currentTrackObject.setThumbAlbumPhoto(contentOfCurrentProperty.toString().trim());
                // Medium and large URLs replace every occurrence of thumb, so .../thumb/1.jpg
                // gives .../medium/1.jpg and .../large/1.jpg.
                currentTrackObject.setMediumAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "medium"));
                currentTrackObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "large"));
            }
        }else if(localName.equals("video")) {
            if(parsingTrack ) {
                // Boolean.parseBoolean never throws; only true, in any case, gives true, and empty
                // or other text gives false.
                currentTrackObject.setVideo(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
            }
        }else if(localName.equals("audio")) {
            if(parsingTrack ) {
                currentTrackObject.setAudio(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
            }
        }else if(localName.equals("rating")) {
            try {
            // A rating directly under the album, the artist or the track goes to the matching
            // field. A rating nested deeper matches no branch and is ignored.
            if(currentTrackObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            }else if(currentTrackObject != null && parsingArtist && level == (artistLevel+1) ) {
                currentTrackObject.setArtistRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            }else if(currentTrackObject != null && parsingTrack && level == (trackLevel+1) ) {
                currentTrackObject.setRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            }
            }catch(NumberFormatException e){
                // An empty or non-numeric rating, as an unrated item has, leaves it unset.
            }
        }else if(localName.equals("id")) {
            if(currentTrackObject != null && parsingTrackGenre && level == (genreLevel+1) ) {
                currentTrackObject.setGenreId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingArtist && level == (artistLevel+1) ) {
                currentTrackObject.setArtistId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingCountry && level == (countryLevel+1) ) {
                currentTrackObject.setPaysId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingTrack && level == (trackLevel+1) ) {
                currentTrackObject.setTrackId(contentOfCurrentProperty.toString().trim());
            }
        }else if(localName.equals("name")) {
            if(currentTrackObject != null && parsingTrackGenre && level == (genreLevel+1) ) {
                currentTrackObject.setGenreName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingArtist && level == (artistLevel+1) ) {
                currentTrackObject.setArtistName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingCountry && level == (countryLevel+1) ) {
                currentTrackObject.setCountryName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingTrack && level == (trackLevel+1) ) {
                currentTrackObject.setTrackName(contentOfCurrentProperty.toString().trim());
            }
        }else if(localName.equals("release_on")) {
            if(currentTrackObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setReleaseOn(contentOfCurrentProperty.toString().trim());
            }
        }else if(localName.equals("video_url")) {
           // No depth or null test: video_url and track_url write to currentTrackObject, which
           // must exist by then.
           currentTrackObject.setVideoUrlOnWebSite(contentOfCurrentProperty.toString().trim());
        }else if(localName.equals("track_url")) {
            currentTrackObject.setTrackUrlOnWebSite(contentOfCurrentProperty.toString().trim());
        }else if(localName.equals("url")) {
            if(parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumUrlOnWebSite(contentOfCurrentProperty.toString().trim());
            }
        }else if(localName.equals("duration")) {
            // No depth test: any duration after a track has opened goes to the most recent track,
            // and empty or non-integer text becomes 0.
            if(currentTrackObject != null) {
                try {
                    currentTrackObject.setDuration(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
                }catch(Exception e){
                    currentTrackObject.setDuration(0);
                }
            }
        }else if(localName.equals("youtube")) {
            if(currentTrackObject != null) {
                try {
                    currentTrackObject.setYoutube(contentOfCurrentProperty.toString().trim());
                }catch(Exception e){
                    currentTrackObject.setYoutube("");
                }
            }
        }else if(localName.equals("lyrics")) {
            parsingLyrics = false;
        }else if(localName.equals("ar")) {
            // Language flags are read only while lyrics is open, with parseBoolean, so anything
            // but true gives false.
            if(parsingLyrics && currentTrackObject != null) {
                try {
                    currentTrackObject.setLyricsAr( Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()) );
                }catch(Exception e){
                }
            }
        }else if(localName.equals("en")) {
            if(parsingLyrics && currentTrackObject != null) {
                try {
                    currentTrackObject.setLyricsEn( Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()) );
                }catch(Exception e){
                }
            }
        }else if(localName.equals("fr")) {
            if(parsingLyrics && currentTrackObject != null) {
                try {
                    currentTrackObject.setLyricsFr( Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()) );
                }catch(Exception e){
                }
            }
        }else if(localName.equals("tr")) {
            if(parsingLyrics && currentTrackObject != null) {
                try {
                    currentTrackObject.setLyricsTr( Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()) );
                }catch(Exception e){
                }
            }
        }
        // The decrement comes last so every test above sees the closing element's depth. The guard
        // keeps the depth at zero or above.
        if(level > 0)
            level --;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node over several calls, so chunks are appended rather than
        // assigned.
        contentOfCurrentProperty.append(new String(ch, start, length));
    }
    
}

/*
 * Turns the SAX events of a paged track search into Track objects, each with an Album attached,
 * plus a SearchObject with the page numbers. startElement tracks element depth, clears the text
 * buffer and opens the contexts track, album, artist, country, genre and lyrics. endElement
 * chooses a target by element name, open contexts and depth, writes to the current Track, the
 * current Album or both, and then lowers the depth. An album is created when it opens and handed
 * to the enclosing track through setAlbum when it closes. The results are read through getTracks
 * and getCurrentSearchObject after the parse.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.SearchObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler used to parse a list of tracks, together with their albums
 */
public class TracksSearchParseHandler extends DefaultHandler {
    
    /**
     * Null until a tracks element opens; tracks closed before it are not collected.
     */
    private ArrayList<Track> tracksList;
    /**
     * Replaced at each track start and left in place after the track closes.
     */
    private Track currentTrackObject;
    /**
     * Set to null at each track start and replaced at each album start, so album fields reach this
     * object only between an album's start and the next track.
     */
    private Album currentAlbumObject;
    /**
     * Depth of the element being handled, with the root at 1. In endElement it equals the closing
     * element's depth because the decrement comes last.
     */
    private int level;
    /**
     * Depths where the contexts opened; a field at recordedDepth+1 is a direct child. With track
     * at 3 and its album at 4, an id closing at 5 is the album id and an id closing at 4 is the
     * track id.
     */
    private int albumLevel;
    private int trackLevel;
    private int videoLevel;
    private int artistLevel;
    private int countryLevel;
    private int genreLevel;
    /**
     * Context flags are set on start and cleared on end. They stay true for nested children, so
     * the depth tests decide the owner.
     */
    private boolean parsingAlbum;
    private boolean parsingTrack;
    private boolean parsingArtist;
    private boolean parsingCountry;
    private boolean parsingAlbumGenre;
    private boolean parsingTrackGenre;
    private boolean parsingLyrics = false;

    /**
     * Filled by current_page and total_pages, which need it to exist. It is created at a
     * pagination start or supplied through setCurrentSearchObject.
     */
    private SearchObject currentSearchObject;
    // Property used to save the text content of the current element being parsed
    private StringBuilder contentOfCurrentProperty;
    
    public TracksSearchParseHandler( ) {
        tracksList = null;
        currentTrackObject = null;
        currentAlbumObject = null;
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
            // leaf element is its own text.
            contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
            if(localName.equals("pagination")) {
                currentSearchObject = new SearchObject();
            }else if(localName.equals("tracks")) {
                tracksList = new ArrayList<Track>( );
            }else if(localName.equals("track")) {
                // The recorded depth lets endElement tell the track's direct children from those
                // of its nested album, artist and genre.
                trackLevel = level;
                currentTrackObject = new Track();
                // Each track's album is its own; until it opens there is none.
                currentAlbumObject = null;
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
                currentAlbumObject = new Album();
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
     * Routes the buffered text by element name. Where a name occurs in several contexts, the first
     * branch whose flags and depth match wins. Fields shared by a track and its album are written
     * to both once the album exists.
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
            // Attaches the finished album to the current track; a track must be open because
            // currentTrackObject is dereferenced. A track with no album element gets no setAlbum
            // call.
            currentTrackObject.setAlbum(currentAlbumObject);
            parsingAlbum = false;
        }else if(localName.equals("artist")) {
            parsingArtist = false;
        }else if(localName.equals("country")) {
            parsingCountry = false;
        }else if(localName.equals("thumb")) {
            // A thumb two levels under the track sets only the track's album photos. One two
            // levels under the album sets those photos and the album's own photo URLs as well.
            if( (parsingTrack && level == trackLevel+2) ) {
                currentTrackObject.setThumbAlbumPhoto(contentOfCurrentProperty.toString().trim());
                // Medium and large URLs replace every occurrence of thumb, so .../thumb/7.jpg
                // gives .../medium/7.jpg and .../large/7.jpg.
                currentTrackObject.setMediumAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "medium"));
                currentTrackObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "large"));
            } else if ( (parsingAlbum && level == albumLevel+2) ) {
                currentTrackObject.setThumbAlbumPhoto(contentOfCurrentProperty.toString().trim());
                currentTrackObject.setMediumAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "medium"));
                currentTrackObject.setLargeAlbumPhoto(contentOfCurrentProperty.toString().trim().replace("thumb", "large"));
                currentAlbumObject.setThumbnailUrl(contentOfCurrentProperty.toString().trim());
                currentAlbumObject.setMediumPhotoUrl(contentOfCurrentProperty.toString().trim().replace("thumb", "medium"));
                currentAlbumObject.setLargePhotoUrl(contentOfCurrentProperty.toString().trim().replace("thumb", "large"));
            }
        }else if(localName.equals("video")) {
            if(parsingTrack ) {
                // parseBoolean never throws; only true, in any case, gives true, and empty or
                // other text gives false.
                currentTrackObject.setVideo(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
            }
        }else if(localName.equals("audio")) {
            if(parsingTrack ) {
                currentTrackObject.setAudio(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
            }
        }else if(localName.equals("rating")) {
            try {
            // An album rating goes to both the track's album rating and the album. Artist and
            // track ratings go only to the track, and ratings nested deeper are ignored.
            if(currentTrackObject != null && currentAlbumObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
                currentAlbumObject.setRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            }else if(currentTrackObject != null && parsingArtist && level == (artistLevel+1) ) {
                currentTrackObject.setArtistRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            }else if(currentTrackObject != null && parsingTrack && level == (trackLevel+1) ) {
                currentTrackObject.setRating(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
            }
            }catch(NumberFormatException e){
                // An empty or non-numeric rating, as an unrated item has, leaves it unset.
            }
        }else if(localName.equals("id")) {
            // A track genre, artist or country read before the track's album has opened goes to the
            // track alone; an album genre goes to the album.
            if(currentTrackObject != null && parsingTrackGenre && level == (genreLevel+1) ) {
                currentTrackObject.setGenreId(contentOfCurrentProperty.toString().trim());
                if(currentAlbumObject != null) currentAlbumObject.setGenreId(contentOfCurrentProperty.toString().trim());
            }else if(currentAlbumObject != null && parsingAlbumGenre && level == (genreLevel+1) ) {
                currentAlbumObject.setGenreId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && currentAlbumObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumId(contentOfCurrentProperty.toString().trim());
                currentAlbumObject.setAlbumId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingArtist && level == (artistLevel+1) ) {
                currentTrackObject.setArtistId(contentOfCurrentProperty.toString().trim());
                if(currentAlbumObject != null) currentAlbumObject.setArtistId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingCountry && level == (countryLevel+1) ) {
                currentTrackObject.setPaysId(contentOfCurrentProperty.toString().trim());
                if(currentAlbumObject != null) currentAlbumObject.setCountryId(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingTrack && level == (trackLevel+1) ) {
                // Tested last, so a direct child id of the track counts as the track id only when
                // no genre, album, artist or country test matched.
                currentTrackObject.setTrackId(contentOfCurrentProperty.toString().trim());
            }
        }else if(localName.equals("name")) {
            if(currentTrackObject != null && parsingTrackGenre && level == (genreLevel+1) ) {
                currentTrackObject.setGenreName(contentOfCurrentProperty.toString().trim());
                if(currentAlbumObject != null) currentAlbumObject.setGenreName(contentOfCurrentProperty.toString().trim());
            }else if(currentAlbumObject != null && parsingAlbumGenre && level == (genreLevel+1) ) {
                currentAlbumObject.setGenreName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && currentAlbumObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumName(contentOfCurrentProperty.toString().trim());
                currentAlbumObject.setAlbumName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingArtist && level == (artistLevel+1) ) {
                currentTrackObject.setArtistName(contentOfCurrentProperty.toString().trim());
                if(currentAlbumObject != null) currentAlbumObject.setArtistName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingCountry && level == (countryLevel+1) ) {
                currentTrackObject.setCountryName(contentOfCurrentProperty.toString().trim());
                if(currentAlbumObject != null) currentAlbumObject.setCountryName(contentOfCurrentProperty.toString().trim());
            }else if(currentTrackObject != null && parsingTrack && level == (trackLevel+1) ) {
                currentTrackObject.setTrackName(contentOfCurrentProperty.toString().trim());
            }
        }else if(localName.equals("release_on")) {
            if(currentTrackObject != null && currentAlbumObject != null && parsingAlbum && level == (albumLevel+1) ) {
                // The raw text goes to the track; the album gets only a year parsed from it.
                String release_on = contentOfCurrentProperty.toString().trim();
                currentTrackObject.setReleaseOn(release_on);
                try {
                    // The digits before the first hyphen become the year. With no hyphen, indexOf
                    // gives -1 and substring throws; that case and a non-numeric prefix both leave
                    // the year unset.
                    currentAlbumObject.setYear(Integer.parseInt(release_on.substring(0, release_on.indexOf("-"))));
                } catch ( Exception e ) {
                }
            }
        }else if(localName.equals("audios_count")) {
            // Only an audios_count directly under the album is read, as the album's track count;
            // text that does not parse leaves the count unset.
            if(currentAlbumObject != null  && parsingAlbum && level == (albumLevel+1) ) {
                String streams_count = contentOfCurrentProperty.toString().trim();
                try {
                    currentAlbumObject.setTracksCount(Integer.parseInt(streams_count));
                } catch ( Exception e ) {
                }
            }
        }else if(localName.equals("video_url")) {
           // No depth or null test: video_url and track_url write to currentTrackObject, which
           // must exist by then.
           currentTrackObject.setVideoUrlOnWebSite(contentOfCurrentProperty.toString().trim());
        }else if(localName.equals("track_url")) {
            currentTrackObject.setTrackUrlOnWebSite(contentOfCurrentProperty.toString().trim());
        }else if(localName.equals("url")) {
            // Only the album's direct url is read, and it is stored on both the track and the
            // album.
            if(currentTrackObject != null && currentAlbumObject != null && parsingAlbum && level == (albumLevel+1) ) {
                currentTrackObject.setAlbumUrlOnWebSite(contentOfCurrentProperty.toString().trim());
                currentAlbumObject.setAlbumUrlOnWebSite(contentOfCurrentProperty.toString().trim());
            }
        }else if(localName.equals("duration")) {
            // A duration directly under the track goes to the track, and one directly under the
            // album goes to the album. Text that does not parse becomes 0 in both cases, and
            // deeper durations are ignored.
            if(currentTrackObject != null && parsingTrack && level == (trackLevel+1) ) {
                try {
                    currentTrackObject.setDuration(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
                }catch(Exception e){
                    currentTrackObject.setDuration(0);
                }
            }else if(currentAlbumObject != null && parsingAlbum && level == (albumLevel+1) ) {
                try {
                    currentAlbumObject.setDuration(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
                }catch(Exception e){
                    currentAlbumObject.setDuration(0);
                }
            }
        }else if(localName.equals("youtube")) {
            // No depth test: any youtube element after a track has opened, even inside its album,
            // writes to the most recent track.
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
        // Text for one node may arrive in several chunks, so it is appended rather than assigned.
        contentOfCurrentProperty.append(new String(ch, start, length));
    }
    
}

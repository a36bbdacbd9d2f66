package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Biography;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX parse handler parses XML document that returned from the web site
 * when requesting the artist's biography.
 */
public class ArtistBiographyParseHandler extends DefaultHandler {
    
    // A new artist object that parsed from XML document
    private Artist artist = null;
    // Holds the artist biography, which is will be returned
    private Biography biography = null;
    // Used when retrieving the XML properties inside an XML element
    private StringBuilder contentOfCurrentProperty = new StringBuilder();
    
    // returns the artist biography
    public Biography getBiography() {
        // This is null unless a <biography> element was started.
        return biography;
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
            // The buffer is cleared only at id, name and biography starts. Text inside other
            // elements accumulates into whichever of these is read next.
            if (localName.equals("artist")) {
                // creates a new artist object when we started the artist element
                artist = new Artist();
            } else if (localName.equals("id")) {
                // will put in this StringBuilder the current ID by call contentOfCurrentProperty.toString().trim();
                contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
            } else if (localName.equals("name")) {
                // will put in this StringBuilder the current name by call contentOfCurrentProperty.toString().trim();
                contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
            } else if (localName.equals("biography")) {
                // creates a new biography object when we started the biography element
                biography = new Biography();
                // will put in this StringBuilder the current biography by call contentOfCurrentProperty.toString().trim();
                contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
            }
        } catch (Exception ex) {
            
        }
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
    throws SAXException {
        try {
            // This needs the <biography> element to have started before </artist>. Otherwise the
            // resulting exception is swallowed and the artist is not attached.
            if (localName.equals("artist")) {
                // finished creating the artist object, add the artist to the biography object
                biography.setArtist(artist);
            } else if (localName.equals("id")) {
                // set the artist ID
                artist.setArtistId(contentOfCurrentProperty.toString().trim());
            } else if (localName.equals("name")) {
                // set the artist name
                artist.setArtistName(contentOfCurrentProperty.toString().trim());
            } else if (localName.equals("biography")) {
                // set the current biography
                biography.setBiography(contentOfCurrentProperty.toString().trim());
            }
        } catch (Exception ex) {
            
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text is appended because SAX can split one element's content across several calls.
        contentOfCurrentProperty.append(new String(ch, start, length));
    }
    
}

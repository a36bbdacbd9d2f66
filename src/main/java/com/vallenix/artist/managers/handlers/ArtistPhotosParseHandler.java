/*
 * Collects photo image URLs from a SAX stream into a list of Photo objects and tags each with the
 * artist id read from the document. startElement creates the list and each Photo, and clears the
 * text buffer before id and image elements. endElement stores the buffered text on the current
 * photo or as the artist id, and getPhotos copies that id onto every photo when it is called.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Photo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArtistPhotosParseHandler extends DefaultHandler {
	private ArrayList<Photo> photosList = null;
	private Photo currentPhoto = null;
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	/**
	 * Overwritten at every closing id, so the last id closed in the document is the one used.
	 */
	private String artistId ="";

	public ArtistPhotosParseHandler() {
	};

	/**
	 * Sets the id on each photo every time it is called. It throws if no photos element started,
	 * since the list is then null.
	 */
	public ArrayList<Photo> getPhotos() {
		 for (Photo pt : photosList){
			 pt.setArtistId(this.artistId);
		 }
		return photosList;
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
			if(localName.equals("artist")){
				
			}
			// ////// ARTIST ID
			
			else if(localName.equals("id")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			else if(localName.equals("name")){
				
			}
			else if (localName.equals("photos")){
				// A second photos element starts a new list and drops the earlier photos.
				photosList = new ArrayList<Photo>();
			}else if(localName.equals("photo")){
				currentPhoto = new Photo();
			}else if (localName.equals("thumb")){
				// Text is cleared before the id and image tags, so the id read in endElement holds
				// only its own text.
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}else if (localName.equals("medium")){
                contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}else if (localName.equals("large")){
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
				
			}

		} // END try
		catch (Exception ex) {
		
		}
	} // END public void startElement(String namespaceURI,String localName ,
		// String qName

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		try {
			if(localName.equals("artist")){
				
			}
			// ////// ARTIST ID
			
			else if(localName.equals("id")) {
				artistId = contentOfCurrentProperty.toString().trim();
			}
			else if(localName.equals("name")){
				
			}
			else if (localName.equals("photos")){
				
			}else if(localName.equals("photo")){
				// A photo with no photos element before it throws on the null list; the exception
				// is swallowed and the photo is lost.
				photosList.add(currentPhoto);
			}else if (localName.equals("thumb")){
				
				// The buffer was cleared at this element's start, so it holds only this URL.
				currentPhoto.setThumbUrl(contentOfCurrentProperty.toString().trim());				
			}else if (localName.equals("medium")){
				
				currentPhoto.setMediumUrl(contentOfCurrentProperty.toString().trim());
				
			}else if (localName.equals("large")){
				
				
				currentPhoto.setLargeUrl(contentOfCurrentProperty.toString().trim());
				
			}

		} // END try

		catch (Exception ex) {
			
			
		}
	}// END public void endElement(String namespaceURI,String localName

	@Override
	public void characters(char[] ch, int start, int length) {
		// Appends because a SAX parser may split one text node across several calls.
		contentOfCurrentProperty.append(new String(ch, start, length));		
	}
}

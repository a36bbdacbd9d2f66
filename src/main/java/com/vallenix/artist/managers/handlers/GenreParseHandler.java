/*
 * Builds a list of Genre objects from a SAX stream of genres containing genre entries, each with
 * id, slug and name children. A genres start creates the list, a genre start creates a Genre, and
 * the genre's end tag adds it to the list after its child values were set. The text buffer is
 * cleared only when id, slug or name opens, so only those leaf values are read, trimmed, on their
 * end tags.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Genre;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenreParseHandler extends DefaultHandler{

	/**
	 * Stays null until a genres element opens, so getGenresList returns null for a response
	 * without one.
	 */
	private ArrayList<Genre> genresList = null;
	private Genre currentGenreObject = null;
	private StringBuilder contentOfCurrentProperty = new StringBuilder();


	//===========================================================
	// Methods
	//===========================================================

	public ArrayList<Genre> getGenresList() {
		return genresList;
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
		// Any exception thrown while handling a start tag is caught and ignored.
		try {

			if (localName.equals("genres")) { // genres section
				genresList = new ArrayList<Genre>();
			}else if (localName.equals("genre")) { // genre section
				currentGenreObject = new Genre();
			}else if (localName.equals("id")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}else if (localName.equals("slug")) { 
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}else if (localName.equals("name")) { 
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		try {
			// Closing genres does nothing; the list is already complete.
			if (!localName.equals("genres")) { // genres section
				if (localName.equals("genre")) { // genre section
					// If no genres element opened, or a child appears before any genre, the
					// resulting NullPointerException is swallowed by the catch below and that
					// value or genre is skipped.
					genresList.add(currentGenreObject);
				}else if (localName.equals("id")) {
					currentGenreObject.setGenreId(contentOfCurrentProperty.toString().trim());
				}else if (localName.equals("slug")) { 
					currentGenreObject.setSlugantName(contentOfCurrentProperty.toString().trim());
				}else if (localName.equals("name")) { 
					currentGenreObject.setGenreName(contentOfCurrentProperty.toString().trim());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Appends because one text node may arrive in several chunks; whitespace between tags also
		// lands here and is removed by trim.
		contentOfCurrentProperty.append(new String(ch, start, length));
	}
}

/*
 * Collects artists from an XML artist list as SAX events arrive. startElement tracks the nesting
 * depth and opens a new list or Artist, characters buffers the text, and endElement stores that
 * text as an id or name and appends each finished artist. Callers read the result through
 * getArtistList once parsing ends. Exceptions thrown inside the element callbacks are caught and
 * ignored.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Artist;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Event Handler used to parse XMLs responses
 * 
 */

public class AutoCompletionParseHandler extends DefaultHandler {

	// Analyzed objects
	private ArrayList<Artist> artistList = null;
	/**
	 * Artist being filled between its start and end tags; it is added to the list when its element
	 * closes.
	 */
	private Artist currentArtistObject = null;

	/** Levels **/
	private int level = 0;
	/**
	 * Depth of the current artist element, so only its direct id and name children are read, not
	 * same-named tags nested deeper.
	 */
	private int artistLevel = 0;

	/** Content and properties **/
	private StringBuilder contentOfCurrentProperty = new StringBuilder();

	/**
	 * @return the artistList
	 */
	public ArrayList<Artist> getArtistList() {
		return artistList;
	}

	/**
	 * @param artistList
	 *            the artistList to set
	 */
	public void setArtistList(ArrayList<Artist> artistList) {
		this.artistList = artistList;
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
			// Clean content of current property
			contentOfCurrentProperty
					.delete(0, contentOfCurrentProperty.length());
			if (localName.equals("artists")) {
				// Depth counts from the list element: after <artists> level is 0, <artist> makes
				// it 1 and its <id> makes it 2, which matches artistLevel + 1 in endElement.
				level = 0;
				artistList = new ArrayList<Artist>();
			} else if (localName.equals("artist")) {
				artistLevel = level;
				currentArtistObject = new Artist();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try {
			if (localName.equals("artist")) {
				artistList.add(currentArtistObject);
			} else if (localName.equals("id") && level == artistLevel + 1) {
				currentArtistObject
						.setArtistId(contentOfCurrentProperty.toString().trim());
			} else if (localName.equals("name") && level == artistLevel + 1) {
				currentArtistObject
						.setArtistName(contentOfCurrentProperty.toString().trim());

			}
			// Keeps level from going below 0 when the list element closes at depth 0.
			if (level > 0) {
				level--;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so they are appended; startElement
		// empties the buffer.
		contentOfCurrentProperty.append(new String(ch, start, length));
	}

}

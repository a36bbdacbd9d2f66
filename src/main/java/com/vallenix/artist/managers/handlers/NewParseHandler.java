/*
 * Collects news entries from an XML feed during a SAX parse: each item element becomes a New,
 * added to the list when the item closes. Text is gathered in one shared buffer. startElement
 * clears it for the eight recognised child tags, characters appends every text chunk, and
 * endElement stores the trimmed buffer in the matching field of the current entry. Read the list
 * through getNews after the parse has finished.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.New;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewParseHandler extends DefaultHandler {

	/**
	 * Returned directly by getNews, so callers get the same list the handler keeps adding to.
	 */
	private ArrayList<New> newsList = new ArrayList<New>();
	private New currentNewObject = null;
	/**
	 * Must be cleared at each recognised tag start, because characters appends every chunk,
	 * including whitespace between tags, and may split one element's text over several calls.
	 */
	private StringBuilder contentOfCurrentProperty = new StringBuilder();


	// gets the news parsed
	public ArrayList<New> getNews() {
		return this.newsList;
	}

	@Override
	public void startDocument() throws SAXException { }

	@Override
	public void endDocument() throws SAXException { }


	/**
	 * Tags are matched on localName, which SAX parsers fill in when namespace processing is on;
	 * with it off localName can be empty and no tag matches.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		try {

			// started a new item
			if (localName.equals("item")) {
				// An item start only creates the entry and does not clear the buffer; the first
				// recognised child tag's reset discards any text gathered before it.
				currentNewObject = new New();
			} else {

				// reset this item's content
				if (localName.equals("title")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
				else if (localName.equals("date")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
				else if (localName.equals("htmlNoImg")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
				else if (localName.equals("link")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
				else if (localName.equals("video")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
				else if (localName.equals("image_large")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
				else if (localName.equals("image_75")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
				else if (localName.equals("image_150")) {
					contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length() );
				}
			}

		} catch (Exception ex) {
		}
	}


	@Override
	public void endElement(String namespaceURI, String localName,String qName) throws SAXException {

		try {

			if (localName.equals("item")) {
				// The entry is added only at the item's end tag, after its child fields have been
				// filled.
				if (newsList != null) {
					newsList.add(currentNewObject);
				}
			} else {


				if (localName.equals("title")) {
					// A recognised child tag outside any item finds currentNewObject null; the
					// NullPointerException is swallowed by the catch so the parse goes on.
					currentNewObject.setNewTitle(contentOfCurrentProperty.toString().trim());
				}
				else if (localName.equals("date")) {
					currentNewObject.setNewDate(contentOfCurrentProperty.toString().trim());
				}
				else if (localName.equals("htmlNoImg")) {
					currentNewObject.setNewContent(contentOfCurrentProperty.toString().trim());
				}
				else if (localName.equals("link")) {
					currentNewObject.setNewlink(contentOfCurrentProperty.toString().trim());
				}
				else if (localName.equals("video")) {
					// Only the text "true", in any letter case, marks a video; anything else,
					// including empty text, gives false.
					currentNewObject.setIsVideo(contentOfCurrentProperty.toString().trim().equalsIgnoreCase("true"));
				}
				else if (localName.equals("image_large")) {
					currentNewObject.setNewImageLargeUrl(contentOfCurrentProperty.toString().trim());
				}
				else if (localName.equals("image_75")) {
					currentNewObject.setNewImageThumbUrl(contentOfCurrentProperty.toString().trim());
				}
				else if (localName.equals("image_150")) {
					currentNewObject.setNewImageMediumUrl(contentOfCurrentProperty.toString().trim());
				}
			}

		} catch (Exception ex) {
		}
	}


	/**
	 * Appends rather than assigns, because SAX may split one element's text across several calls.
	 */
	@Override
	public void characters(char ch[], int start, int length) {

		/** append this part of the content of the current "elemnt"/"property" on its properties   */
		contentOfCurrentProperty.append(new String(ch, start, length) );
	}
}

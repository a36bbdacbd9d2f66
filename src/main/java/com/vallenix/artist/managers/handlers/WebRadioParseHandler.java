/*
 * Parses a paged web radio listing from XML through SAX callbacks into a list of WebRadio objects
 * and a SearchObject with the current and total page counts. startElement creates the page object,
 * the list or a new radio and clears the text buffer for the elements whose text is read;
 * characters appends text; endElement parses or copies the buffer onto the current object and adds
 * each finished radio to the list. Exceptions while handling a tag are swallowed, so a malformed
 * or out-of-place value just leaves that field unset.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.WebRadio;
import com.vallenix.artist.model.utils.SearchObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WebRadioParseHandler extends DefaultHandler {

	/**
	 * Stays null until a webradios element opens; getRadios returns null for a document without
	 * one.
	 */
	private ArrayList<WebRadio> radiosList = null;
	private SearchObject currentSearchObject;
	private WebRadio currentWebRadioObject = null;

	/**
	 * Cleared only at the start of specific elements, so text from other elements builds up in
	 * between until the next clearing start tag.
	 */
	private StringBuilder contentOfCurrentProperty = new StringBuilder();

	
	public WebRadioParseHandler()
	{
		super();
	}
	
	public ArrayList<WebRadio> getRadios() {
		return radiosList;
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

			if (localName.equals("pagination")) {

				// A page count arriving before any pagination element opens hits a null object
				// here, and the catch drops it.
				currentSearchObject = new SearchObject();

			} else if (localName.equals("current_page")) {

				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());

			} else if (localName.equals("total_pages")) {

				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());

			} else if (localName.equals("webradios")) {

				radiosList = new ArrayList<WebRadio>();

			} else if (localName.equals("webradio")) {
				// The radio stays current after being added to the list, until the next webradio
				// start replaces it.
				currentWebRadioObject = new WebRadio();

			} else if (localName.equals("id")) {

				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());

			} else if (localName.equals("title")) {

				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());

			} else if (localName.equals("tracks_count")) {

				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());

			} else if (localName.equals("thumb")) {

				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());

			} else if (localName.equals("medium")) {
				
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());

				
			} else if (localName.equals("large")) {
				
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		try {

			if (!localName.equals("pagination")) {
				
				if (localName.equals("current_page")) {
					
					// A page value that is not an integer throws and the catch drops it, leaving
					// the field as it was.
					currentSearchObject.setCurrentPage(Integer
							.parseInt(contentOfCurrentProperty.toString()
									.trim()));
				} else if (localName.equals("total_pages")) {

					currentSearchObject.setTotalPages(Integer
							.parseInt(contentOfCurrentProperty.toString()
									.trim()));
				} else if (localName.equals("tracks")) {
					
				} else if (localName.equals("webradio")) {

					// A webradio that closes before any webradios element opened is not kept.
					if (radiosList != null) {

						radiosList.add(currentWebRadioObject);
					}

				} else if (localName.equals("id")) {

					// These fields are set from whichever id, title, thumb, medium or large
					// element closes, with no check of nesting depth, so a later element of the
					// same name overwrites an earlier value on the current radio.
					currentWebRadioObject.setWebRadioId(contentOfCurrentProperty
							.toString().trim());

				} else if (localName.equals("title")) {

					currentWebRadioObject
							.setWebRadioTitle(contentOfCurrentProperty
									.toString().trim());

				} else if (localName.equals("thumb")) {
					
					currentWebRadioObject
							.setThumbPicture(contentOfCurrentProperty
									.toString().trim());

				} else if (localName.equals("medium")) {
					
					currentWebRadioObject
							.setMeduimPicture(contentOfCurrentProperty
									.toString().trim());
					
				} else if (localName.equals("large")) {
					
					currentWebRadioObject
							.setLargePicture(contentOfCurrentProperty
									.toString().trim());
					
				}

			}

		} catch (Exception ex) {

		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// May run several times for one element's text, which is why text is appended rather than
		// assigned.
		contentOfCurrentProperty.append(new String(ch, start, length));
	}

}

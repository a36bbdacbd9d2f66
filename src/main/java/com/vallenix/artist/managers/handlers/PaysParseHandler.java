package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.Pays;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a list of Pays from a <countries> document. Each property tag clears the
 * text buffer on open and copies its trimmed text into the current country on close.
 */
public class PaysParseHandler extends DefaultHandler {

	// Data to parse, i.e. the list of countries
	private ArrayList<Pays> countriesList = null;
	// Current country data
	private Pays currentCountryObject = null;
	
	// Used to contain the data of the current property
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	
	/**
	 * Getter for the list of countries
	 */
	public ArrayList<Pays> getCountriesList() {
		// Stays null until a <countries> element has been opened, so callers must handle a null
		// result.
		return countriesList;
	}
	
	/**
	 * Methods inherited from the DefaultHandler class
	 * -----------------------------------------------
	 */
	
	@Override
	public void startDocument() throws SAXException {}
	
	@Override
	public void endDocument() throws SAXException {}
	
	/*
	 * Possible <List> XML entries:
	 * 	- <countries>
	 * 	- <country>
	 */
	@SuppressWarnings("unused")
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		
		try {
			
			// <countries>
			if (localName.equals("countries")) {
				
				// Create list
				countriesList = new ArrayList<Pays>();
			} 
			
			// <country>
			else if (localName.equals("country")) {

				// Create country
				currentCountryObject = new Pays();
			} 
			
			// Parsing properties
			
			// <id>
			else if (localName.equals("id")) {
				// The buffer is cleared only at property tags, so text between <country> and its
				// first property also lands in the buffer. It is discarded here before the
				// property value arrives.
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			
			// <slug>
			else if (localName.equals("slug")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			
			// <name>
			else if (localName.equals("name")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			
			// <thumb>
			else if (localName.equals("thumb")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			
			// <small>
			else if (localName.equals("small")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			
			// <medium>
			else if (localName.equals("medium")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Any exception is swallowed. A <country> seen before <countries> leaves the list null, so
	 * that country is dropped silently.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException {
		
		try {
			
			// Cases for list closing tags
			// ---------------------------
			
			// </countries>
			if (localName.equals("countries")) {}
			 //do nothing
			// </country>
			else if (localName.equals("country")) {
				// This is the end of a country, so we add it to the list of countries
				countriesList.add(currentCountryObject);
			}
			
			// Parsing country properties
			// --------------------------
			
			// <id>
			else if (localName.equals("id")) {
				// A property that appears outside a <country> hits a null current country. The
				// exception is swallowed and the value is lost.
				currentCountryObject.setPaysId(contentOfCurrentProperty.toString().trim());
			}
			
			// <slug>
			else if (localName.equals("slug")) {
				currentCountryObject.setSlugantName(contentOfCurrentProperty.toString().trim());
			}
			
			// <name>
			else if (localName.equals("name")) {
				currentCountryObject.setPaysName(contentOfCurrentProperty.toString().trim());
			}
			// <thumb>
			else if (localName.equals("thumb")) {
				// The three flag sizes are separate tags and are stored independently. Nothing is
				// derived from the thumb URL here.
				currentCountryObject.setFlagThumb(contentOfCurrentProperty.toString().trim());
			}
			// <small>
			else if (localName.equals("small")) {
				currentCountryObject.setFlagSmall(contentOfCurrentProperty.toString().trim());
			}
			// <medium>
			else if (localName.equals("medium")) {
				currentCountryObject.setFlagMedium(contentOfCurrentProperty.toString().trim());
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * SAX may deliver one text node in several chunks, so the chunks are appended rather than
	 * assigned.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Every time we receive text (i.e. a property value),
		// we add it to the current property data
		contentOfCurrentProperty.append(new String(ch, start, length));
	}
}

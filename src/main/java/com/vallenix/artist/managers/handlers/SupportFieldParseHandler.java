package com.vallenix.artist.managers.handlers;

import android.util.Log;

import com.vallenix.artist.model.utils.SupportField;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads <field> elements whose settings come from attributes and whose labels come from child
 * elements.
 */
public class SupportFieldParseHandler extends DefaultHandler  {

	 
	// Data to parse, i.e. the list of support fields
	private ArrayList<SupportField> supportFieldList = new  ArrayList<SupportField>();
	// Current support field data
	private SupportField currentSupportFieldObject = null;
	
	// Used to contain the data of the current property
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	
	/**
	 * These two fields are not read or written anywhere in the handler.
	 */
	private String name;
	private boolean shown;
	
	public SupportFieldParseHandler() {

	}
	
	/**
	 * Getter for the list of support fields
	 */
	public ArrayList<SupportField> getSupportFieldList() {
		return supportFieldList;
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
	 * Possible XML entries:
	 * 	- <field> (attributes id, name, type, shown, required)
	 * 	- <labelEn>
	 * 	- <labelFr>
	 * 	- <labelAr>
	 */
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		
		try {
			// <field>
			if (localName.equals("field")) {
				// Create support field
				currentSupportFieldObject = new SupportField();
				// Logs each field's name at error level. String.valueOf turns a missing attribute
				// into the text "null" instead of throwing.
				Log.e("name", String.valueOf(atts.getValue("name")));
				currentSupportFieldObject.setId((atts.getValue("id") != null) ? atts.getValue("id") : "");
				currentSupportFieldObject.setName((atts.getValue("name") != null) ? atts.getValue("name") : "");
				currentSupportFieldObject.setType((atts.getValue("type") != null) ? atts.getValue("type") : "");
				// The default is shown: only an explicit "false", in any case, hides a field. For
				// example "FALSE" hides it, while a missing attribute or "no" shows it.
				currentSupportFieldObject.setShown((atts.getValue("shown") == null || !atts.getValue("shown").equalsIgnoreCase("false")) ? true : false);
				// The default is not required: only an explicit "true", in any case, sets
				// required.
				currentSupportFieldObject.setRequired((atts.getValue("required") != null && atts.getValue("required").equalsIgnoreCase("true")) ? true : false);
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			} // <labelEn>
			else if (localName.equals("labelEn")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			// <labelFr>
			else if (localName.equals("labelFr")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
			else if (localName.equals("labelAr")) {
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException {
		
		try {
			if (localName.equals("field")) {
				if (supportFieldList != null) {
					// This is the end of a field, so we add it to the list of fields
					supportFieldList.add(currentSupportFieldObject);
				}
			}
			else if (localName.equals("labelEn")) {
				// A label outside a <field> hits a null current field. The exception is printed
				// and the label is skipped.
				currentSupportFieldObject.setLabelEn(contentOfCurrentProperty.toString().trim());
			}
			else if (localName.equals("labelFr")) {
				currentSupportFieldObject.setLabelFr(contentOfCurrentProperty.toString().trim());
			}
			else if (localName.equals("labelAr")) {
				currentSupportFieldObject.setLabelAr(contentOfCurrentProperty.toString().trim());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text is appended; the buffer is cleared only at <field> and label start tags.
		contentOfCurrentProperty.append(new String(ch, start, length));
	}
}

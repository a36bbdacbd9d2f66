/*
 * Reads a version XML document through SAX callbacks and fills one Version with the versionCode
 * and versionName found inside the element whose local name matches the current store's name,
 * taken from the Build singleton. startElement creates the Version and clears the text buffer,
 * characters appends text, and endElement converts and stores it. Once that store element closes,
 * later versionCode and versionName elements are ignored; callers read the result through
 * getCurrentVersionObject after parsing.
 */
package com.vallenix.artist.managers.handlers;

import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.model.billing.Version;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionParseHandler extends DefaultHandler {
	
	private Version currentVersionObject = null;
	private StringBuilder contentOfCurrentProperty = new StringBuilder();
	
	/**
	 * Becomes true when the first store element closes and is never reset, which is what blocks
	 * any later versionCode or versionName.
	 */
	boolean foundVersion = false;
	
	public VersionParseHandler() {
		super();
	}

	public Version getCurrentVersionObject() {
		return currentVersionObject;
	}

	public void setCurrentVersionObject(Version currentVersionObject) {
		this.currentVersionObject = currentVersionObject;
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

			if (localName.equals(Build.getInstance().getStore().getStoreName())) {
				
				currentVersionObject = new Version();
			} else if(localName.equals("versionCode")){
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());
			} else if(localName.equals("versionName")){
				contentOfCurrentProperty.delete(0, contentOfCurrentProperty
						.length());
			}
		} catch (Exception e) {
		}

	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try{
			
			if(localName.equals(Build.getInstance().getStore().getStoreName())){
				
				foundVersion = true;
			}else if (localName.equals("versionCode") && foundVersion == false){
				
				// A code that is not a plain integer throws here and the catch drops it, leaving
				// the code unset; so does a value seen before any store element has created the
				// Version.
				currentVersionObject.setVersionCode(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
			} else if (localName.equals("versionName") && foundVersion == false){
				
				currentVersionObject.setVersionNumber(contentOfCurrentProperty.toString().trim());
			}
			
			
		} catch (Exception ex){
			
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		
		contentOfCurrentProperty.append(new String(ch, start, length));
	}

}

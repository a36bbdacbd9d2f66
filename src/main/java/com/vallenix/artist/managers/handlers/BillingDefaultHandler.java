/*
 * Reads a billing server XML reply through SAX callbacks into fields that the caller reads after
 * parsing. characters accumulates text, startElement clears it and opens a FlashMsg on flash_msg,
 * and endElement converts the text according to the tag name. Each numeric field has a companion
 * new flag that becomes true only when its value parsed, so callers can tell a value sent by the
 * server from the default zero. The message text passes through replaceDoubleSlashN before it is
 * stored.
 */
package com.vallenix.artist.managers.handlers;

import android.util.Log;

import com.vallenix.artist.model.billing.FlashMsg;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default Handler (XML Parser)
 * 
 */

public class BillingDefaultHandler extends DefaultHandler {

	// Analyzed objects
	private FlashMsg currentFlashMsg = null;
	private boolean success;
	private boolean userInvalid = false;
	private long serverTime;
	private long purchasedAt;
	private long expiredAt;
	private int consumedDownloads;
	private int downloadLimit;
	private String message;

	/** Booleans indicating that there is a new value in any of this fields **/
	boolean newExpiredAt = false;
	boolean newPurchasedAt = false;
	boolean newServerTime = false;
	boolean newConsumedDownloads = false;
	boolean newDownloadLimit = false;

	/**
	 * Set from the update_config tag; stays false when the tag is absent.
	 */
	private boolean updateConfig = false;

	/** Parsing flash_msg section **/
	private boolean parsingFlashMsg = false;

	/** Content and properties **/
	private StringBuilder contentOfCurrentProperty = new StringBuilder();

	/**
	 * @return the currentFlashMsg
	 */
	public FlashMsg getCurrentFlashMsg() {
		return currentFlashMsg;
	}

	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * Returns a boxed Boolean, unlike the other flag getters; the field behind it is a primitive,
	 * so the result is never null.
	 */
	public Boolean isUserInvalid() {
		return userInvalid;
	}
	
	public boolean isUpdateConfig() {
		return updateConfig;
	}

	public int getConsumedDownloads() {
		return consumedDownloads;
	}

	public boolean isNewConsumedDownloads() {
		return newConsumedDownloads;
	}

	public int getDownloadLimit() {
		return downloadLimit;
	}

	public boolean isNewDownloadLimit() {
		return newDownloadLimit;
	}

	public long getExpiredAt() {
		return expiredAt;
	}

	public boolean isNewExpiredAt() {
		return newExpiredAt;
	}

	public long getPurchasedAt() {
		return purchasedAt;
	}

	public boolean isNewPurchasedAt() {
		return newPurchasedAt;
	}

	public long getServerTime() {
		return serverTime;
	}

	public boolean isNewServerTime() {
		return newServerTime;
	}

	public String getMessage() {
		return message;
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
		// Every tag is logged at error level; endElement also logs each tag's trimmed text.
		Log.e("startElement.localName", "<" + localName + ">");
		if (localName.equals("flash_msg")) {
			currentFlashMsg = new FlashMsg();
			parsingFlashMsg = true;
		}
		// Clean content of current property
		contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		Log.e("element", ""+contentOfCurrentProperty.toString().trim());
		Log.e("endElement.localName", "</" + localName + ">");
		if (localName.equals("success")) {
			try {
				// Boolean.parseBoolean yields true only for the text true in any letter case; any
				// other text, including empty text, gives false.
				success = Boolean.parseBoolean(contentOfCurrentProperty
						.toString().trim());
			} catch (Exception ex) {
				success = true;
			}
		} else if (localName.equals("user_invalid")) {
			try {
				userInvalid = Boolean.parseBoolean(contentOfCurrentProperty
						.toString().trim());
			} catch (Exception ex) {
				userInvalid = true;
			}
		} else if (localName.equals("server_time")) {
			try {
				// On a parse failure such as empty or non-numeric text, the value falls to 0 and
				// newServerTime keeps its previous value; the other numeric tags below follow the
				// same pattern.
				serverTime = Long.parseLong(contentOfCurrentProperty
						.toString().trim());
				newServerTime = true;
			} catch (Exception ex) {
				serverTime = 0;
			}
		} else if (localName.equals("update_config")) {
			try {
				updateConfig = Boolean.parseBoolean(contentOfCurrentProperty
						.toString().trim());
			} catch (Exception ex) {
				updateConfig = false;
			}
		} else if (localName.equals("expiration_date")) {
			try {
				expiredAt = Long.parseLong(contentOfCurrentProperty.toString()
						.trim());
				newExpiredAt = true;
			} catch (Exception ex) {
				expiredAt = 0;
			}
		} else if (localName.equals("purchased_at")) {
			try {
				purchasedAt = Long.parseLong(contentOfCurrentProperty
						.toString().trim());
				newPurchasedAt = true;
			} catch (Exception ex) {
				purchasedAt = 0;
			}
		} else if (localName.equals("consumed_downloads")) {
			try {
				consumedDownloads = Integer.parseInt(contentOfCurrentProperty
						.toString().trim());
				newConsumedDownloads = true;
			} catch (Exception ex) {
				consumedDownloads = 0;
			}
		} else if (localName.equals("total_downloads")
				|| localName.equals("download_limit")) {
			// Both tag names feed the same limit, so whichever of them closes last wins.
			try {
				downloadLimit = Integer.parseInt(contentOfCurrentProperty
						.toString().trim());
				newDownloadLimit = true;
			} catch (Exception ex) {
				downloadLimit = 0;
			}
		} else if (localName.equals("message")) {
			message = replaceDoubleSlashN(contentOfCurrentProperty.toString()
					.trim());
		} else if (localName.equals("body")) {
			// Children of flash_msg are stored only after a flash_msg start tag has created
			// currentFlashMsg; title, type and display_mode use the same check.
			if (parsingFlashMsg && currentFlashMsg != null) {
				currentFlashMsg.setBody(contentOfCurrentProperty.toString()
						.trim());
			}
		} else if (localName.equals("title")) {
			if (parsingFlashMsg && currentFlashMsg != null) {
				currentFlashMsg.setTitle(contentOfCurrentProperty.toString()
						.trim());
			}
		} else if (localName.equals("type")) {
			if (parsingFlashMsg && currentFlashMsg != null) {
				currentFlashMsg.setType(contentOfCurrentProperty.toString()
						.trim());
			}
		} else if (localName.equals("display_mode")) {
			if (parsingFlashMsg && currentFlashMsg != null) {
				currentFlashMsg.setDisplayMode(contentOfCurrentProperty
						.toString().trim());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text can arrive in several chunks, so it is appended; startElement resets the buffer, so
		// an end tag sees only the text after the latest start tag.
		contentOfCurrentProperty.append(new String(ch, start, length));
	}

	String replaceDoubleSlashN(String originalMessage) {
		// Turn literal "\n" sequences into line breaks and "|" into "\n\n"
		if (originalMessage != null) {
			// Looks for the two characters backslash and n, as the escaped literal shows, not for
			// a real line break.
			int nextIndex = originalMessage.indexOf("\\n");
			String resultMessage = originalMessage;
			String firstPart;
			String lastPart;
			// Searches again from the start after each replacement; the inserted line break
			// contains no backslash, so the loop ends once no pair remains. For example, a\nb
			// becomes a, line break, b.
			while (nextIndex > -1) {
				firstPart = resultMessage.substring(0, nextIndex);
				lastPart = resultMessage.substring(nextIndex + 2);
				resultMessage = firstPart + "\n" + lastPart;
				nextIndex = resultMessage.indexOf("\\n");
			}

			// replaceAll takes a regular expression, so the pipe is escaped to match it literally;
			// for example, x|y becomes x, two line breaks, y.
			resultMessage = resultMessage.replaceAll("\\|", "\n\n");
			originalMessage = resultMessage;
		}
		// Null input skips the conversion, is logged as the text null and is returned as null.
		Log.e("message", "" + originalMessage);
		return originalMessage;
	}

}

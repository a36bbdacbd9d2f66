/*
 * Turns a configuration response, delivered as SAX events, into a Build, a Facet, a FlashMsg, an
 * Article and a few loose values such as the ads types, tracker id, purchase token and
 * user-invalid and update flags, which callers read through the getters once parsing ends.
 * startElement creates the object for a section, sets that section's flag and clears a shared text
 * buffer; characters appends to that buffer; endElement reads the trimmed buffer and routes it by
 * element name. The flags tell apart element names used in several sections, such as reference,
 * name, login and secret_key. All state lives in fields, so one instance holds one parse, and
 * values that depend on earlier elements follow document order.
 */
package com.vallenix.artist.managers.handlers;

import android.util.Log;

import com.vallenix.artist.model.billing.Article;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.model.billing.Facet;
import com.vallenix.artist.model.billing.FlashMsg;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParseHandler extends DefaultHandler{

	/**
	 * Stays null until a new_version_url or expiration_message element closes, and is then taken
	 * from Build.getInstance() rather than constructed.
	 */
	private Build currentBuild = null;
	private Facet currentFacet = null;
	private FlashMsg currentFlashMsg = null;
	private Article currentArticle = null;
	private boolean updateConfig = false;
	private Boolean userInvalid = false;
	/**
	 * Replaced by a fresh list each time an ads element opens, so a second ads section discards
	 * the types gathered from the first.
	 */
	private ArrayList<String> adsType = new ArrayList<String>();
	private String AdsTrackerId = null;
	private String purchaseToken;
	/**
	 * Kept as a primitive, so it is 0 until a server_time element is parsed; every Article closed
	 * afterwards is stamped with this value.
	 */
	private long serverCurrentTime;
	
	/**
	 * Puts the fields back to the same values their declarations already give; purchaseToken and
	 * serverCurrentTime are left at their defaults.
	 */
	public ConfigParseHandler(){
		currentBuild = null;
		currentFacet = null;
		currentFlashMsg = null;
		currentArticle = null;
		updateConfig = false;
		userInvalid = false;
		adsType = new ArrayList<String>();
		AdsTrackerId = null;
	}
	
	/**
	 * Returns null when the response held neither build element.
	 */
	public Build getCurrentBuild() {
		if(currentBuild != null)
			currentBuild.setValid(false); // Invalididng object after using it
		
		return currentBuild;
	}

	/**
	 * Both this getter and getCurrentArticle call showAllAtributs only when the object exists, and
	 * return null when the matching section never opened.
	 */
	public Facet getCurrentFacet() {
		if(currentFacet != null)
			currentFacet.showAllAtributs();
		return currentFacet;
	}

	public Article getCurrentArticle() {
		if(currentArticle != null)
			currentArticle.showAllAtributs();
		return currentArticle;
	}

	public FlashMsg getCurrentFlashMsg() {
		return currentFlashMsg;
	}

	public Boolean isUserInvalid(){
		return userInvalid;
	}
	
	public String getPurchaseToken(){
		return purchaseToken;
	}
	
	public boolean isUpdateConfig(){
		return updateConfig;
	}
	
	/**
	 * Returns null unless an ads or app_launch element was seen, so callers can tell "no ads
	 * section" from an empty list.
	 */
	public ArrayList<String> getAdsType(){
		return foundAds?adsType:null;
	}
	
	/**
	 * Values of two characters or fewer count as absent: "ab" gives null, while "abc" is returned.
	 */
	public String getAdsTrackerId() {
		return (AdsTrackerId != null && AdsTrackerId.length() > 2)?AdsTrackerId:null ;
	}
	
	//===========================================================
	// Methods
	//===========================================================

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * Holds the text of the most recently opened element; it is cleared on every start tag and
	 * read on the matching end tag.
	 */
	private StringBuilder contentOfCurrentProperty = new StringBuilder();

	/**
	 * Each flag is true between its section's start and end tags and decides where shared child
	 * names such as login or name are stored.
	 */
	boolean parsingKeys = false;
	boolean parsingYalaKeys = false;
	boolean parsingTwitterKeys = false;
	boolean parsingFacebookKeys = false;
	boolean parsingZendeskKeys = false;
	boolean parsingPartner = false;
	boolean parsingFacet = false;
	boolean parsingArticle = false;
	boolean parsingDownload = false;
	boolean parsingAccount = false;
	boolean parsingFlashMsg = false;
	boolean parsingAds = false;
	boolean parsingAppLaunch = false;
	/**
	 * Set by both ads and app_launch and never cleared, so it survives to getAdsType after
	 * parsing.
	 */
	boolean foundAds = false;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("flash_msg")) { // Go to flash message creation and parsing mode
			parsingFlashMsg = true;
			currentFlashMsg = new FlashMsg();
		}else if (localName.equals("facet")) {
			currentFacet = new Facet();
			parsingFacet = true; // go to facet's properties
		}else if (localName.equals("keys") ) { // go to access keys mode
			parsingKeys = true;
		}else if(localName.equals("yala")){ // go to yala access keys mode
			parsingYalaKeys = true;
		}else if (localName.equals("facebook")){ // go to facebook access keys mode
			parsingFacebookKeys = true;
		}else if (localName.equals("twitter")) { // go to Twitter access keys mode
			parsingTwitterKeys = true;
		}else if (localName.equals("zendesk")) { // go to zendesk access keys mode
			parsingZendeskKeys = true;
		}else if (localName.equals("partner")) { // go to partener properties mode
			parsingPartner = true;
		}else if ((localName.equals("current_provisioning") || localName.equals("current_product"))) {
			currentArticle = new Article();
			parsingArticle = true;	// go to article's properties
		}else if (localName.equals("download")) {
			parsingDownload = true;	// go to article's properties
		}else if (localName.equals("account")) {
			parsingAccount = true;	// go to account's properties
		}else if (localName.equals("ads")){
			parsingAds = true;
			foundAds = true;
			// Opening app_launch does not reset this list, so types appended under app_launch go
			// into the list made by the enclosing ads element.
			adsType = new ArrayList<String>();
		}else if(localName.equals("app_launch")){
			parsingAppLaunch = true;
			foundAds = true;
		}
		// Clearing here, after every start tag including section tags, means the buffer never
		// carries a parent's whitespace or an earlier sibling's text into the next element.
		contentOfCurrentProperty.delete(0, contentOfCurrentProperty.length());
	}
	
	/**
	 * Leaf values are applied on their end tag, when the buffer holds the full text even if
	 * characters arrived in several chunks.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// General Properties, not related to facet or article, ...
		
		if (localName.equals("flash_msg")) {
			parsingFlashMsg = false;
		}else if (localName.equals("ads")) {
			parsingAds = false;
		}else if (localName.equals("app_launch")) {
			parsingAppLaunch = false;
		}else if (localName.equals("default") ) {
			// A default entry is inserted at the head and fallbacks are appended, so default "a"
			// after fallbacks "b","c" gives [a, b, c]; both ads and app_launch must be open.
			if( parsingAds &&
				parsingAppLaunch &&
				adsType != null){
				adsType.add(0, contentOfCurrentProperty.toString().trim());
			}
		}else if (localName.equals("fallback") ) {
			if( parsingAds &&
				parsingAppLaunch &&
				adsType != null){
				adsType.add(contentOfCurrentProperty.toString().trim());
			}
		}else if (localName.equals("tracker_id") ) {
			if( parsingAds	){
				AdsTrackerId = contentOfCurrentProperty.toString().trim();
			}
		}else if (localName.equals("user_invalid")) {
			// Boolean.parseBoolean returns true only for "true" in any case; any other text, empty
			// included, gives false.
			try {
				userInvalid = Boolean.parseBoolean(contentOfCurrentProperty.toString().trim());
			} catch (Exception e) {
				userInvalid = true;
			}
		}else if(localName.equals("server_time")){
			// A value that is not a valid long, for example an empty element, resets the time to
			// 0.
			try {
				serverCurrentTime = Long.parseLong(contentOfCurrentProperty.toString().trim());
			} catch (Exception e) {
				serverCurrentTime = 0;
			}
		}else if(localName.equals("purchase_token")){
			purchaseToken = contentOfCurrentProperty.toString().trim();
		}else if(localName.equals("update_config")){
			try {
				updateConfig = Boolean.parseBoolean(contentOfCurrentProperty.toString().trim());
			} catch (Exception e) {
				updateConfig = false;
			}
		}// artist_build Properties
		else if (localName.equals("new_version_url")) {
			// Build elements are not tied to a section flag; whichever comes first obtains the
			// Build instance.
			if(currentBuild == null)
				currentBuild = Build.getInstance();
			currentBuild.setNextVersionLink(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("expiration_message")) {
			if(currentBuild == null)
				currentBuild = Build.getInstance();
			String expirationMessage = replaceDoubleSlashN(contentOfCurrentProperty.toString().trim());
			currentBuild.setExpirationMessage(expirationMessage);
		}// Flash Message Properties
		else if (localName.equals("body")){
			// The title, body, render_mode and content_type elements are stored only while inside
			// flash_msg, and body and title get their escaped line breaks expanded.
			if(parsingFlashMsg && currentFlashMsg != null){
				String message = replaceDoubleSlashN(contentOfCurrentProperty.toString().trim());
				currentFlashMsg.setBody(message);
			}
		}else if (localName.equals("title")){
			if(parsingFlashMsg && currentFlashMsg != null){
				String message = replaceDoubleSlashN(contentOfCurrentProperty.toString().trim());
				currentFlashMsg.setTitle(message);
			}
		}else if (localName.equals("render_mode")){
			if(parsingFlashMsg && currentFlashMsg != null)
				currentFlashMsg.setDisplayMode(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("content_type")){
			if(parsingFlashMsg && currentFlashMsg != null)
				currentFlashMsg.setType(contentOfCurrentProperty.toString().trim());
		} 
		// Facet's Properties
		else if (localName.equals("facet")){
			parsingFacet = false;
		}else if (localName.equals("reference")){
			// Inside an article the reference goes to the Article; otherwise, inside a facet, to
			// the Facet; outside both it is dropped.
			if(parsingArticle && currentArticle != null)
				currentArticle.setReference(contentOfCurrentProperty.toString().trim());
			else if(parsingFacet && currentFacet != null)
				currentFacet.setReference(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("force_install")){
			// These facet properties check only that a Facet exists, not that the facet section is
			// still open, so matching elements after the facet closes still update it.
			if(currentFacet != null)
			currentFacet.setForceInstall(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("version")){
			if(currentFacet != null)
			currentFacet.setVersion(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("api_url")){
			if(currentFacet != null)
				currentFacet.setApiUrl(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("country_code")){
			if(currentFacet != null)
			currentFacet.setCountryCode(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("sponsored")){
			if(currentFacet != null)
			currentFacet.setSponsored(contentOfCurrentProperty.toString().trim());
		}
		else if (localName.equals("sponsor_download_url")){
			if(currentFacet != null)
			currentFacet.setSponsorDownloadUrl(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("sponsor_logo_url")){
			if(currentFacet != null)
			currentFacet.setSponsorLogoUrl(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("sponsor_name")){
			if(currentFacet != null)
			currentFacet.setSponsorName(contentOfCurrentProperty.toString().trim());
		}// Facet's Properties: access keys
		else if (localName.equals("keys")){
			parsingKeys = false;
		}else if (localName.equals("flurry")){
			if(currentFacet != null)
			currentFacet.setA3(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("push_notification")){
			if(currentFacet != null)
			currentFacet.setA10(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("yala")){
			parsingYalaKeys = false;
		}else if (localName.equals("facebook")){
			parsingFacebookKeys = false;
		}else if (localName.equals("twitter")){
			parsingTwitterKeys = false;
		}else if (localName.equals("zendesk")){
			parsingZendeskKeys = false;
		}else if (localName.equals("login")){
			// Under yala the login is stored with setA1, under zendesk with setA4; password,
			// app_key, secret_key and customer_key follow the same flag routing.
			if(parsingYalaKeys && currentFacet != null)
			currentFacet.setA1(contentOfCurrentProperty.toString().trim());
			else if(parsingZendeskKeys && currentFacet != null)
				currentFacet.setA4(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("password")){
			if(parsingYalaKeys && currentFacet != null)
				currentFacet.setA2(contentOfCurrentProperty.toString().trim());
			else if(parsingZendeskKeys && currentFacet != null)
				currentFacet.setA5(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("app_key")){
			if(parsingFacebookKeys && currentFacet != null)
			currentFacet.setA8(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("secret_key")){
			if(parsingFacebookKeys && currentFacet != null)
			currentFacet.setA9(contentOfCurrentProperty.toString().trim());
			else if(parsingTwitterKeys && currentFacet != null)
				currentFacet.setA7(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("customer_key")){
			if(parsingTwitterKeys && currentFacet != null)
			currentFacet.setA6(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("url")){
			if(parsingZendeskKeys && currentFacet != null)
				currentFacet.setZendeskUrl(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("tag")){
			if(parsingZendeskKeys && currentFacet != null)
				currentFacet.setZendeskTag(contentOfCurrentProperty.toString().trim());
		}// Facet's Properties: partner's properties
		else if (localName.equals("logo")){
			if(currentFacet != null)
			currentFacet.setPartnerLogo(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("upgrade_available")){
			// The try covers only the setter call, so the null check guards both the parse and the
			// fallback to false.
			if(currentFacet != null)
			try {
				currentFacet.setBillingAvailable(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
				currentFacet.setBillingAvailable(false);
			}
		}else if (localName.equals("name")){
			// An open article takes priority over the partner section for name.
			if(parsingArticle && currentArticle != null)
				currentArticle.setName(contentOfCurrentProperty.toString().trim());
			else if(parsingPartner && currentFacet != null)
			currentFacet.setPartnerName(contentOfCurrentProperty.toString().trim());
		}// Article's Properties
		else if ((localName.equals("current_provisioning") || localName.equals("current_product"))){
			// Stamps the article with whatever server time has already been read, then leaves
			// article mode so later reference and name elements are routed elsewhere.
			if(currentArticle != null)
				currentArticle.setCurrentDate(serverCurrentTime );
			parsingArticle = false;
		}else if (localName.equals("description")){
			if(currentArticle != null)
				currentArticle.setDescription(replaceDoubleSlashN(contentOfCurrentProperty.toString().trim()));
		}else if (localName.equals("small_description")){
			if(currentArticle != null)
				currentArticle.setSmallDescription(replaceDoubleSlashN(contentOfCurrentProperty.toString().trim()));
		}else if (localName.equals("download_limit")){
			// Download limit, consumed downloads and type count only inside download; a limit that
			// is not a valid integer becomes 0.
			if(parsingDownload && currentArticle != null )
				try {
					currentArticle.setDownloadLimit(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				} catch (Exception e) {
					currentArticle.setDownloadLimit(0);
				}
		}else if (localName.equals("consumed_downloads")){
			if(parsingDownload && currentArticle != null){
				try {
					currentArticle.setConsumedDownloads(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
				} catch (Exception e) {
					currentArticle.setConsumedDownloads(0);
				}
			}
		}else if (localName.equals("type")){
			if(parsingDownload && currentArticle != null)
			currentArticle.setType(contentOfCurrentProperty.toString().trim());
		}// Article's Properties: Account's Properties
		else if (localName.equals("price_label")){
			if(currentArticle != null)
				currentArticle.setPriceLabel(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("promotional_message_label")){
			if(currentArticle != null)
			currentArticle.setPromotionalMessageLabel(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("duration_label")){
			if(currentArticle != null)
			currentArticle.setDurationLabel(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("validity")){
			// A validity that is not a valid integer is stored as -1.
			if(currentArticle != null)
			try {
				currentArticle.setValidity(Integer.parseInt(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
				currentArticle.setValidity(-1);
			}
		}else if (localName.equals("end_at")){
			// For end_at and purchased_at a value that is not a valid long leaves the Article's
			// previous value unchanged.
			if(currentArticle != null)
			try {
				currentArticle.setEndAt(Long.parseLong(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
			}
		}else if (localName.equals("permanent")){
			if(currentArticle != null)
			try {
				currentArticle.setPermanent(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
			}
		}else if (localName.equals("auto_renwal")){
			if(currentArticle != null)
			try {
				currentArticle.setAutoRenwal(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
			}
		}else if (localName.equals("plmn")){
			if(currentArticle != null)
			currentArticle.setPlmn(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("status")){
			if(currentArticle != null)
			currentArticle.setStatus(contentOfCurrentProperty.toString().trim());
		}else if (localName.equals("purchased_at")){
			if(currentArticle != null)
			try {
				currentArticle.setPurchaseAt(Long.parseLong(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
			}
		}else if (localName.equals("expiration_date")){
			// An expiration date that is not a valid long is stored as -1.
			if(currentArticle != null)
			try {
				currentArticle.setExpireAt(Long.parseLong(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
				currentArticle.setExpireAt(-1);
			}
		}else if (localName.equals("account")){
			parsingAccount = false;
		}else if (localName.equals("premium")){
			if(currentArticle != null)
			try {
				currentArticle.setPremium(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
				currentArticle.setPremium(false);
			}
		} // Article's Properties: Account's properties
		else if (localName.equals("display_upgrade")){
			if(currentArticle != null)
			try {
				currentArticle.setDisplayUpgrade(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
				currentArticle.setDisplayUpgrade(false);
			}
		}else if (localName.equals("display_history")){
			if(currentArticle != null)
			try {
				currentArticle.setDisplayHistory(Boolean.parseBoolean(contentOfCurrentProperty.toString().trim()));
			} catch (Exception e) {
				currentArticle.setDisplayHistory(false);
			}
		}else if (localName.equals("article_line")){
			if(currentArticle != null)
			currentArticle.setArticleLine(contentOfCurrentProperty.toString().trim());
		}


	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node into several calls, hence appending rather than replacing.
		contentOfCurrentProperty.append(new String(ch, start, length));
	}
	
	/**
	 * Expands the two-character sequence backslash-n into a real newline and each '|' into a blank
	 * line, so "a\nb|c" (literal backslash) becomes "a", newline, "b", two newlines, "c"; null is
	 * returned unchanged.
	 */
	String replaceDoubleSlashN(String originalMessage){
		String message = originalMessage;
		if(message != null){
			// Each pass splices one occurrence and searches again from the start until none
			// remain.
			int index = message.indexOf("\\n");
			while( index > -1 ){
				message = message.substring(0, index)+"\n"+message.substring(index+2);
				index = message.indexOf("\\n");
			}
			// The regex escapes the pipe because a bare "|" would mean alternation of two empty
			// patterns.
			message = message.replaceAll("\\|", "\n\n");
		}
		// Logs every converted message at error level, including "null" when the input was null.
		Log.e("message", ""+message);
		return message;
	}

}

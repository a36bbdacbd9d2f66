/*
 * Holds one billing article as plain mutable fields filled through setters: labels, status, timing
 * values, a carrier code and a download quota. A few answers are derived from those fields.
 * Validity comes only from the status string. Remaining downloads come from the limit and the
 * consumed count. The carrier check combines the carrier code with a flag set from outside.
 * showAllAtributs writes most fields to the error log for inspection.
 */
package com.vallenix.artist.model.billing;

import android.util.Log;

public class Article {

	public static final String PIN_FLOW ="PIN_FLOW";

	/**
	 * A five-character carrier code string, which is long enough for hasValidPlmn to depend on the
	 * validPlmn flag.
	 */
	public static final String TUNISIANA_ARTICLE_PLMN ="60503";
	public static final String TETHERED_TYPE="TETHERED";
	public static final String SMS_PREMIUM="SMS_PREMIUM";
	/**
	 * Of these two statuses, only EXPIRED_STATUS is compared in this class, and the match is exact
	 * and case-sensitive.
	 */
	public static final String ACTIVE_STATUS="active";
	public static final String EXPIRED_STATUS="expired";

	/**
	 * Sentinel for no download cap. getRemainingDownloads returns it for any negative limit, not
	 * only for -1.
	 */
	public static final int UNLIMITED=-1;
	public static final String SPONSORED_TYPE="AD_SPONSORED";

	private String reference;
	/**
	 * Starts as an empty string rather than null, so an article built with the no-argument
	 * constructor has a non-null name until setName passes null.
	 */
	private String name = "";
	private String description;
	private String smallDescription;
	private String type;
	private String status;
	private String priceLabel;
	private String promotionalMessageLabel;
	private String durationLabel;
	private int validity;
	private boolean autoRenwal;
	private boolean permanent;
	private String plmn;
	private long purchaseAt;
	private long currentDate;
	private boolean premium;
	/**
	 * Defaults to true, so hasValidPlmn passes for any carrier code until setValidPlmn(false) is
	 * called.
	 */
	private boolean validPlmn=true;
	private String articleLine;
	private boolean displayUpgrade;
	private boolean displayHistory;
	/**
	 * Starts at UNLIMITED, so constructors that take no limit give an article that reports
	 * unlimited remaining downloads.
	 */
	private int downloadLimit=UNLIMITED;
	private int consumedDownloads=0;
	private long endAt;
	private long expireAt;


	public Article() {

	}

	public Article(String name) {

		this.name = name;

	}

	/**
	 * Sets the name and the download cap; a negative cap is later read as unlimited by
	 * getRemainingDownloads.
	 */
	public Article(String name, int tracks_download_limit) {

		this.name = name;
		downloadLimit=tracks_download_limit;

	}

	public Article(String name, int tracks_download_limit, int streams_limit) {

		this.name = name;
		downloadLimit=tracks_download_limit;

	}

	/**
	 * Writes the same field as setDownloadLimit, and getTracksDownloadLimit reads the same value
	 * as getDownloadLimit, so either pair can be used.
	 */
	public void setTracksDownloadLimit(int tracks_download_limit){

		this.downloadLimit=tracks_download_limit;
	}

	public int getTracksDownloadLimit(){

		return downloadLimit;
	}

	public String getPriceLabel() {
		return priceLabel;
	}

	public void setPriceLabel(String priceLabel) {
		this.priceLabel = priceLabel;
	}

	public String getPromotionalMessageLabel() {
		return promotionalMessageLabel;
	}

	public void setPromotionalMessageLabel(String promotionalMessageLabel) {
		this.promotionalMessageLabel = promotionalMessageLabel;
	}

	public String getDurationLabel() {
		return durationLabel;
	}

	public void setDurationLabel(String durationLabel) {
		this.durationLabel = durationLabel;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSmallDescription() {
		return smallDescription;
	}

	public void setSmallDescription(String smallDescription) {
		this.smallDescription = smallDescription;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getValidity() {
		return validity;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}

	/**
	 * Returns the same field as isAutoRenwal.
	 */
	public boolean getAutoRenwal() {
		return autoRenwal;
	}

	public void setAutoRenwal(boolean autoRenwal) {
		this.autoRenwal = autoRenwal;
	}

	public boolean isAutoRenwal() {
		return autoRenwal;
	}

	public boolean getPermanent() {
		return permanent;
	}

	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}

	public long getPurchaseAt() {
		return purchaseAt;
	}

	public void setPurchaseAt(long purchaseDate) {
		this.purchaseAt = purchaseDate;
	}

	public long getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(long currentDate) {
		this.currentDate = currentDate;
	}

	/**
	 * Only the status string decides here. Null, or any value other than exactly "expired", counts
	 * as valid, so "active", an empty string or "EXPIRED" all pass. endAt and expireAt are not
	 * consulted.
	 */
	public boolean isValide(){

		return (status==null || !status.equals(EXPIRED_STATUS));

	}

	public long getEndAt() {
		return endAt;
	}

	public void setEndAt(long endDate) {
		this.endAt = endDate;
	}

	public long getExpireAt() {
		return expireAt;
	}

	public void setExpireAt(long expireAt) {
		this.expireAt = expireAt;
	}

	public String getPlmn() {
		return plmn;
	}

	public void setPlmn(String plmn) {
		this.plmn = plmn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setValidPlmn(boolean validPlmn) {
		this.validPlmn = validPlmn;
	}

	/**
	 * A negative limit returns -1 (unlimited). Otherwise the result is limit minus consumed, e.g.
	 * limit 10 with 3 consumed gives 7. Nothing clamps the result, so consuming more than the
	 * limit gives a negative number.
	 */
	public int getRemainingDownloads(){

		if(this.downloadLimit<0){

			return UNLIMITED;

		}else{

			return this.downloadLimit-this.consumedDownloads;

		}
	}

	public int getConsumedDownloads() {
		return consumedDownloads;
	}

	public void setConsumedDownloads(int consumedDownloads) {
		this.consumedDownloads = consumedDownloads;
	}

	public int getDownloadLimit() {
		return downloadLimit;
	}

	public void setDownloadLimit(int downloadLimit) {
		this.downloadLimit = downloadLimit;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public boolean isDisplayUpgrade() {

		return false;
	}

	public void setDisplayUpgrade(boolean displayUpgrade) {
		this.displayUpgrade = displayUpgrade;
	}

	public boolean isDisplayHistory() {
		return displayHistory;
	}

	public void setDisplayHistory(boolean displayHistory) {
		this.displayHistory = displayHistory;
	}

	public String getArticleLine() {
		return articleLine;
	}

	public void setArticleLine(String articleLine) {
		this.articleLine = articleLine;
	}

	/**
	 * Passes when no carrier code is set, when the code has two or fewer characters, or when
	 * validPlmn is true. For example, plmn "60503" after setValidPlmn(false) returns false, while
	 * plmn "60" returns true either way.
	 */
	public boolean hasValidPlmn(){

		return ( this.plmn==null ||(plmn.length()<=2 )|| validPlmn);
	}

	//offline mode
	public boolean isValideInOfflineMode(long offlineDuration) {

		Log.e("status",""+status);
		// Uses the same status rule as isValide; the status is logged at error level just before.
		boolean valideInOfflineMode= (status==null || !status.equals(EXPIRED_STATUS));

		return valideInOfflineMode;
	}

	/**
	 * True when the reference is null or contains the marker anywhere in it, so an article with no
	 * reference counts as world access.
	 */
	public boolean isWorld(){

		return (this.reference==null || this.reference.contains("WORLD_ACCESS_01"));
	}

	/**
	 * Logs one tag per field at error level. Concatenating with "" turns null fields into the text
	 * "null" instead of throwing. promotionalMessageLabel, durationLabel and validPlmn are not
	 * logged.
	 */
	public void showAllAtributs() {

		Log.e("article.reference",""+reference);
		Log.e("article.name",""+name);
		Log.e("article.description",""+description);
		Log.e("article.smallDescription",""+smallDescription);
		Log.e("article.type",""+type);		
		Log.e("article.status",""+status);		

		Log.e("article.priceLabel",""+priceLabel);											
		Log.e("article.validity",""+validity);											
		Log.e("article.endAt",""+endAt);											
		Log.e("article.expireAt",""+expireAt);											
		Log.e("article.permanent",""+permanent);											
		Log.e("article.autoRenwal",""+autoRenwal);	
		Log.e("article.plmn",""+plmn);				
		Log.e("article.purchaseAt",""+purchaseAt);
		Log.e("article.currentDate",""+currentDate);
		Log.e("article.premium",""+premium);
		Log.e("article.articleLine",""+articleLine);											

		Log.e("article.displayUpgrade",""+displayUpgrade);
		Log.e("article.displayHistory",""+displayHistory);
		Log.e("article.downloadLimit",""+downloadLimit);
		Log.e("article.consumedDownloads",""+consumedDownloads);


	}


}

/*
 * Carries serializable configuration values as plain fields with unchecked getters and setters.
 * These are a reference, version, partner labels and logo, an API address, a country code, sponsor
 * details, a set of short-named strings and a billing-available flag. Nothing is derived from the
 * values. toString gives a compact summary, and showAllAtributs logs a subset of the fields at
 * error level.
 */
package com.vallenix.artist.model.billing;

import android.util.Log;

import java.io.Serializable;

/**
 * Every field is a String, a long or a boolean, so default Java serialization covers the whole
 * object.
 */
public class Facet  implements Serializable{

	String reference;
	String partnerName;
	String a1;
	String welcomeMessage;
	String partnerLogo;
	/**
	 * Kept as a string; this class never parses or interprets it.
	 */
	String forceInstall;
	String apiUrl;
	String countryCode;
	/**
	 * Defaults to -1 and has no getter or setter here; within this class it is read only by the
	 * log line in showAllAtributs.
	 */
	long   exprireAt=-1;
	String sponsored;
	String sponsorName;
	String sponsorLogoUrl;
	String sponsorDownloadUrl;
	/**
	 * Stays false until setBillingAvailable(true) is called.
	 */
	boolean billingAvailable;


	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	String version;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getA1() {
		return a1;
	}
	public void setA1(String apiKeyLogin) {
		this.a1 = apiKeyLogin;
	}
	String a2;
	public String getA2() {
		return a2;
	}
	public void setA2(String a2) {
		this.a2 = a2;
	}
	String a4,a5;  


	public String getA4() {
		return a4;
	}



	public void setA4(String a4) {
		this.a4 = a4;
	}
	public String getA5() {
		return a5;
	}

	public void setA5(String a5) {
		this.a5 = a5;
	}
	String zendeskUrl,zendeskTag;


	public String getZendeskUrl() {
		return zendeskUrl;
	}

	public void setZendeskUrl(String zendeskUrl) {
		this.zendeskUrl = zendeskUrl;
	}

	public String getZendeskTag() {
		return zendeskTag;
	}

	public void setZendeskTag(String zendeskTag) {
		this.zendeskTag = zendeskTag;
	}


	public String getA3() {
		return a3;
	}

	String a3,a10;
	public void setA3(String a3) {
		this.a3 = a3;
	}

	String a8,a9;

	public String getA10() {
		return a10;
	}



	public void setA10(String a10) {
		this.a10 = a10;
	}



	public String getA8() {
		return a8;
	}



	public void setA8(String a8) {
		this.a8 = a8;
	}



	public String getA9() {
		return a9;
	}



	public void setA9(String a9) {
		this.a9 = a9;
	}

	String a6,a7;

	public String getA6() {
		return a6;
	}



	public void setA6(String a6) {
		this.a6 = a6;
	}



	public String getA7() {
		return a7;
	}


	public void setA7(String a7) {
		this.a7 = a7;
	}



	String a14;
	public void setA14(String a14) {
		this.a14 = a14;
	}



	public String getA14() {
		return a14;
	}



	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getForceInstall() {
		return forceInstall;
	}

	public void setForceInstall(String forceInstall) {
		this.forceInstall = forceInstall;
	}

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}


	public void setPartnerLogo(String partnerLogo) {
		this.partnerLogo = partnerLogo;
	}

	public String getPartnerLogo() {
		return partnerLogo;
	}


	public String getApiUrl() {
		return apiUrl;
	}
	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getSponsored() {
		return sponsored;
	}

	public void setSponsored(String sponsored) {
		this.sponsored = sponsored;
	}
	public String getSponsorDownloadUrl() {
		return sponsorDownloadUrl;
	}
	public void setSponsorDownloadUrl(String sponsorDownloadUrl) {
		this.sponsorDownloadUrl = sponsorDownloadUrl;
	}
	public String getSponsorLogoUrl() {
		return sponsorLogoUrl;
	}
	public void setSponsorLogoUrl(String sponsorLogoUrl) {
		this.sponsorLogoUrl = sponsorLogoUrl;
	}
	public String getSponsorName() {
		return sponsorName;
	}
	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}

	public boolean isBillingAvailable() {
		return billingAvailable;
	}
	public void setBillingAvailable(boolean billingAvailable) {
		this.billingAvailable = billingAvailable;
	}
	/**
	 * Joins reference, version, partner name and force-install value with commas, leaving an empty
	 * slot between version and partner name. For example, "R", "2", "P" and "yes" give
	 * "Facet:R,2,,P,yes", and null fields print as "null".
	 */
	@Override
	public String toString(){

		return "Facet:"+reference+","+version+",,"+partnerName+","+forceInstall;
	}

	/**
	 * Logs ten fields. The billing flag is logged under the tag facet.upgradeAvailable, so a log
	 * search by its field name will not find it.
	 */
	public void showAllAtributs() {

		Log.e("facet.reference",""+reference);											
		Log.e("facet.version",""+version);											
		Log.e("facet.zendeskUrl",""+zendeskUrl);											
		Log.e("facet.zendesTag",""+zendeskTag);	
		Log.e("facet.partnerName",""+partnerName);			
		Log.e("facet.welcomeMessage",""+welcomeMessage);
		Log.e("facet.partnerLogo",""+partnerLogo);
		Log.e("facet.forceInstall",""+forceInstall);
		Log.e("facet.exprireAt",""+exprireAt);
		Log.e("facet.upgradeAvailable",""+billingAvailable);





	}

}

/*
 * Describes one ad with plain fields and getters and setters, none of them validated. The fields
 * are a type string, sponsor names and logo, media sources, size, timing values, a click target
 * and an optional track. Constants list the type values and a shared timeout.
 */
package com.vallenix.artist.model.billing;

import com.vallenix.artist.model.Track;

public  class YalaAd {

	/**
	 * Values for the type field; nothing in this class checks that type is one of them.
	 */
	public final static String ADMOB_TYPE="admob";
	public final static String INNERACTIVE_TYPE="inneractive";
	public final static String ADCOLONY_TYPE="adcolony";
	public final static String INMOBI_TYPE="inmobi";
	public final static String FLURRY_TYPE="flurry";
	public final static String ADSENSE_TYPE="adsense";
	public final static String VUNGLE_TYPE="vungle";
	public final static String DFP_TYPE="dfp";
	public final static String IMAGE_TYPE="image";
	public final static String YOUTUBE_TYPE="youtube";

	/**
	 * Every one of these strings starts as null, and the getters return them unchanged, so callers
	 * must handle null for any value that was never set.
	 */
	String type,sponsor_id,slot,src,imageUrl,sponsor_name,sponsor_name_ar,sponsor_logo,youtube_id,
	video_url,twitter_hash,client,click_url,account,events_category;

	/**
	 * Shared constant that no code in this class reads.
	 */
	public final static long TIME_OUT=10000;

	/**
	 * Null until setTrack is called; the getter returns the same reference without copying it.
	 */
	private Track track;
	public void setTrack(Track track) {
		this.track = track;
	}
	
	public Track getTrack() {
		return track;
	}

	/**
	 * These ints default to 0, so an unset width, height, duration or skip reads as 0 rather than
	 * as missing.
	 */
	int width,height,duration,skip;
	
	public String getSponsor_id() {
		return sponsor_id;
	}
	public void setSponsor_id(String sponsor_id) {
		this.sponsor_id = sponsor_id;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getYoutube_id() {
		return youtube_id;
	}
	public void setYoutube_id(String youtube_id) {
		this.youtube_id = youtube_id;
	}

	public String getVideo_url() {
		return video_url;
	}
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
	public String getSponsor_logo() {
		return sponsor_logo;
	}
	public void setSponsor_logo(String sponsor_logo) {
		this.sponsor_logo = sponsor_logo;
	}
	public String getSponsor_name() {
		return sponsor_name;
	}


	public void setSponsor_name(String sponsor_name) {
		this.sponsor_name = sponsor_name;
	}
	public String getSponsor_name_ar() {
		return sponsor_name_ar;
	}
	public void setSponsor_name_ar(String sponsor_name_ar) {
		this.sponsor_name_ar = sponsor_name_ar;
	}
	public String getTwitter_hash() {
		return twitter_hash;
	}
	public void setTwitter_hash(String twitter_hash) {
		this.twitter_hash = twitter_hash;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getEvents_category() {
		return events_category;
	}
	public void setEvents_category(String events_category) {
		this.events_category = events_category;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getSkip() {
		return skip;
	}
	public void setSkip(int skip) {
		this.skip = skip;
	}
	public String getClient() {
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public String getSlot() {
		return slot;
	}
	public void setSlot(String slot) {
		this.slot = slot;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getClick_url() {
		return click_url;
	}
	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}





}

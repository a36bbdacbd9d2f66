/*
 * Plain holder for one web radio's id, title, track count and three picture links, each set and
 * read through its own accessors with no derivation between them.
 */
package com.vallenix.artist.model;

public class WebRadio implements Comparable<WebRadio>{
	
	private String webRadioId;
	private String webRadioTitle;
	private int trackCount;
	private String thumbPicture;
    private String meduimPicture;
    private String largePicture;
    
	public WebRadio(){}

	public String getWebRadioId() {
		return webRadioId;
	}

	public void setWebRadioId(String webRadioId) {
		this.webRadioId = webRadioId;
	}

	public String getWebRadioTitle() {
		return webRadioTitle;
	}

	public void setWebRadioTitle(String webRadioTitle) {
		this.webRadioTitle = webRadioTitle;
	}
	
	public int getTrackCount() {
		return trackCount;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	public String getThumbPicture() {
		return thumbPicture;
	}

	public void setThumbPicture(String thumbPicture) {
		this.thumbPicture = thumbPicture;
	}

	public String getMeduimPicture() {
		return meduimPicture;
	}

	public void setMeduimPicture(String meduimPicture) {
		this.meduimPicture = meduimPicture;
	}

	public String getLargePicture() {
		return largePicture;
	}

	public void setLargePicture(String largePicture) {
		this.largePicture = largePicture;
	}

	/**
	 * Every pair compares equal, so sorting a list of radios with Collections.sort, which is
	 * stable, leaves their order unchanged.
	 */
	@Override
	public int compareTo(WebRadio another) {
		return 0;
	}
	
}

package com.vallenix.artist.model.billing;

/**
 * The latest version of the app in this build's store: its code and its name.
 */
public class Version {

	/**
	 * The store's integer version code, beside the display name below.
	 */
	private int versionCode;
	private String versionNumber;

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
}

package com.vallenix.artist.model.billing;

/**
 * A message the server asks the app to show: title, body, display mode and content type.
 */
public class FlashMsg {

	/**
	 * All four start null, and each is filled only through its setter.
	 */
	private String title, body, displayMode, type;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public void setType(String type) {
		this.type = type;
	}
}

/*
 * Holds a single action string, set and read without checks.
 */
package com.vallenix.artist.model.billing;

public class Restriction {

	String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}

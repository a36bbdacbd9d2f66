package com.vallenix.artist.model.utils;

/**
 * One field of the server-defined support form. "System" fields become elements of the ticket,
 * "...Custom" fields become custom ticket field entries; the value is what the user typed.
 */
public class SupportField {

	/**
	 * Each value stays null until its setter runs; value holds what the user typed.
	 */
	private String id, name, type, value;
	/**
	 * Both default to false until the server's field definition sets them.
	 */
	private boolean shown, required;
	/**
	 * One label per language: English, French and Arabic.
	 */
	private String labelEn, labelFr, labelAr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setLabelEn(String labelEn) {
		this.labelEn = labelEn;
	}

	public void setLabelFr(String labelFr) {
		this.labelFr = labelFr;
	}

	public void setLabelAr(String labelAr) {
		this.labelAr = labelAr;
	}
}

/*
 * Pairs any object with an int message code in a mutable holder. Both values are set in the
 * constructor and can be replaced through setters, which store them without checks.
 */
package com.vallenix.artist.model.utils;

public class UpdateObject {
	 private int updateMessage;
	 private Object updatedObject;
	
	public UpdateObject(Object upObject, int upMessage){		
		updatedObject = upObject;
		updateMessage = upMessage;
	}
	
	public Object getUpdatedObject() {
		return updatedObject;
	}
	public void setUpdatedObject(Object updatedObject) {
		this.updatedObject = updatedObject;
	}
	public int getUpdateMessage() {
		return updateMessage;
	}
	public void setUpdateMessage(int updateMessage) {
		this.updateMessage = updateMessage;
	}
}

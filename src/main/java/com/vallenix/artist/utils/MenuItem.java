package com.vallenix.artist.utils;

/**
 * Menu item used for popup menu list.
 * 
 */
public class MenuItem {
	
	/* Constructor */
	public MenuItem(int actionId, int actionIconId, String actionText, boolean isHeader) {
		// Header items use the same fields as actions.
		this.actionId = actionId;
		this.actionIconId = actionIconId;
		this.actionText = actionText;
		this.isHeader = isHeader;
	}
	
	/* Members */
	public int actionId;
	public int actionIconId;
	public String actionText;
	public boolean isHeader;
	
}

package com.vallenix.artist.utils;

/**
 * Menu item used for popup menu list.
 * 
 */
public class PopupMenuItem {
	
	/* Members */
	public int actionId;
	/**
	 * Resource id of the icon shown with the item.
	 */
	public int actionIconId;
	public String actionText;
}

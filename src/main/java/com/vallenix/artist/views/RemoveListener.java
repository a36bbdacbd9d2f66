/*
 * Callback that receives one int identifying the item being removed.
 */
package com.vallenix.artist.views;

public interface RemoveListener {
	void onRemove(int which);
}

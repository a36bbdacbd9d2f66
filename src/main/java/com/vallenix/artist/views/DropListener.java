/*
 * Callback telling which position a dragged item moved from and to.
 */
package com.vallenix.artist.views;

public interface DropListener {
	void onDrop(int from, int to);
}

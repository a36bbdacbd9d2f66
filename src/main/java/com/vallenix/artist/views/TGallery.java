package com.vallenix.artist.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The full-screen photo gallery of player_diaporama.xml.
 */
public class TGallery extends Gallery {

	/**
	 * Only the layout-inflation constructor exists, so the gallery is built from XML alone.
	 */
	public TGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

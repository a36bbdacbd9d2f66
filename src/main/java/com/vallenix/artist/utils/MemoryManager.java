package com.vallenix.artist.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases what keeps a destroyed screen and its bitmaps alive.
 */
public class MemoryManager {

	/**
	 * Clears the drawables and click listeners of the view and of everything below it.
	 */
	public static void unbindViewReferences(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			// A drawable's callback refers back to its view. Clearing it lets the view and its
			// activity be collected.
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindViewReferences(group.getChildAt(i));
			}
		} else {
			// Only leaf views lose their click listeners; listeners on groups are kept.
			view.setOnClickListener(null);
		}
	}

	/**
	 * Unbinds the screen's root view and takes its children out of the view tree.
	 */
	public static void unbindReferences(Activity activity, View view) {
		unbindViewReferences(view);
		// AdapterView throws on removeAllViews, so list-like views keep their children.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			((ViewGroup) view).removeAllViews();
		}
	}
}

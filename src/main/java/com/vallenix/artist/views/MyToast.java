/*
 * Shows a system toast with the given text and duration.
 */
package com.vallenix.artist.views;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}

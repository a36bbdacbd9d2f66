package com.vallenix.artist.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class MyProgressDialog {
	/**
	 * Only one dialog is tracked; showing a new one dismisses the previous.
	 */
	public static ProgressDialog dialog = null;
	
	/**
	 * Show the progress dialog with a specific message.
	 * @param context
	 * @param title
	 * @param text
	 * @return
	 */
	static public ProgressDialog showProgressDialog(Context context, String title, String text) {
		// Null is returned when showing fails, for example with a context that can no longer host
		// a window.
		ProgressDialog result = null;
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {}
		try {
			dialog = ProgressDialog.show(context, title, text, true);
			Log.e("MyProgressDialog", "show");
			result = dialog;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Shows a progress dialog which can be closed according to the parameter.
	 * @param context
	 * @param title
	 * @param text
	 * @param clickable
	 * @return
	 */
	static public ProgressDialog showProgressDialog(Context context, String title, String text, boolean clickable) {
		ProgressDialog result = null;
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {}
		try {
			// The last flag controls whether the user can cancel the dialog.
			dialog = ProgressDialog.show(context, title, text, true, clickable);
			Log.e("MyProgressDialog", "show");
			result = dialog;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Cancel the currently-open progress dialog.
	 */
	static public void cancelProgressDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Cleared even if nothing was open, so repeated calls are harmless.
			dialog = null;
			Log.e("MyProgressDialog", "cancel");
		} catch (Exception e) {}
	}
}

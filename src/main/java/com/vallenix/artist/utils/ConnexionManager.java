package com.vallenix.artist.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, read from the system's connectivity service.
 */
public class ConnexionManager {

	/**
	 * @return true when a data connection is up now
	 */
	public static boolean isConnectedOnInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network can be present but still connecting; only a connected one counts.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * @return true when the app should work online; it has no offline setting, so this is the
	 *         connection state
	 */
	public static boolean isOnLineMode(Context context) {
		return isConnectedOnInternet(context);
	}
}

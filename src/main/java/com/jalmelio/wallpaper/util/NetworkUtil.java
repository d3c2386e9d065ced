/*
 * Reports whether Wi-Fi is connected, using a ConnectivityManager that is fetched once and cached
 * in a static field.
 */
package com.jalmelio.wallpaper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class NetworkUtil {

	public static boolean isWifiConnected(Context context) {
		boolean wifiConnected = false;
		ConnectivityManager connectivityManager = getConnectivityManager(context);

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Only the CONNECTED state counts; connecting, a null manager or missing Wi-Fi info
			// all give false.
			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				wifiConnected = true;
			}
		}
		return wifiConnected;
	}

	private static ConnectivityManager connectivityManager;

	private static ConnectivityManager getConnectivityManager(Context context) {
		// The first caller's context supplies the service; later calls reuse it and ignore their
		// own context.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

}

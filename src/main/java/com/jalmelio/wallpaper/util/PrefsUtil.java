/*
 * Reads and writes string values in a single shared preferences file named "mainperference", with
 * dedicated accessors for the "localimei" key and generic key-based helpers.
 */
package com.jalmelio.wallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
	public static void setLocalImei(Context context, String value) {
		// Opens the file with MODE_PRIVATE while the generic helpers use MODE_MULTI_PROCESS;
		// unlike them, these two methods do not check context for null.
		SharedPreferences prefs = context.getSharedPreferences("mainperference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("localimei", value);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read made right after in this process sees the value.
		editor.apply();
	}

	public static String getLocalImei(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mainperference", Context.MODE_PRIVATE);
		return prefs.getString("localimei", "");
	}

	public static void removePref(Context context, String key) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					"mainperference", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			editor.apply();
		}
	}

	public static void putPref(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					"mainperference", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	public static String getPref(Context context, String key, String defValue) {
		// A null context skips the lookup and returns defValue unchanged.
		String result = defValue;
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					"mainperference", Context.MODE_MULTI_PROCESS);
			result = prefs.getString(key, defValue);
		}
		return result;
	}
}

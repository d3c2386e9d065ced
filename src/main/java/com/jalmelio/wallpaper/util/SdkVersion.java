package com.jalmelio.wallpaper.util;

import android.os.Build;

public class SdkVersion {
	/**
	 * check if greater or equal to Android 3.0
	 * 
	 * @return true if greater than or equal to 3.0
	 */
	public static boolean isHoneycombOrLater() {
		// Honeycomb is API level 11, so this returns true from SDK_INT 11 upward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

}

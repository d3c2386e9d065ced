/*
 * Shared static gate that lets a click through only if more than 500 ms have passed since the last
 * allowed one; refused clicks do not restart the wait.
 */
package com.jalmelio.wallpaper.util;

import java.util.Calendar;

public class ClickThrottle {
	private static long lastClickTime = 0;

	public static boolean allowClick() {
		long now = Calendar.getInstance().getTimeInMillis();
		boolean allow = Math.abs(now - lastClickTime) > 500;
		if (allow) {
			lastClickTime = now;
		}
		return allow;
	}

}

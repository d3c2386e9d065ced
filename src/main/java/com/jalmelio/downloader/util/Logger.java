/*
 * Downloader logging under one tag, which prints nothing unless enabled is set to true.
 */
package com.jalmelio.downloader.util;

import android.util.Log;

/**
 * 下载模块日志，仅在调试模式（DownloadClient.init 的 debug）下输出
 */
public class Logger {

	private static final String TAG = "Downloader";

	/**
	 * A public static flag, false by default, that is read on every call. debug and log both write
	 * at debug level.
	 */
	public static boolean enabled = false;

	public static void debug(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static void info(String msg) {
		if (enabled) {
			Log.i(TAG, msg);
		}
	}

	public static void log(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static void logVerbose(String msg) {
		if (enabled) {
			Log.v(TAG, msg);
		}
	}
}

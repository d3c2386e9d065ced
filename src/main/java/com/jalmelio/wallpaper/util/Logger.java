/*
 * Logging entry points whose bodies are empty, so calls have no effect and the messages go
 * nowhere.
 */
package com.jalmelio.wallpaper.util;

/**
 * Logging hooks; output is disabled.
 */
public class Logger {

	public static void logDebug(String tag, String msg) {
	}

	public static void logInfo(String tag, String msg) {
	}

	public static void logError(String tag, String msg) {
	}

}

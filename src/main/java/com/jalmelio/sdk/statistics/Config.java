package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The statistics SDK's settings, set through {@link Statistics} by the app at start.
 */
public class Config {

    private static Context context;
    private static String appKey;
    private static String childChannel;
    private static boolean uploadEnabled = true;
    private static boolean logEnabled = true;
    private static long delayInterval;
    private static int maxCacheCount;
    private static String prefsName;
    private static String prefsKey;

    /**
     * The application context given to {@link Statistics#init}.
     */
    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChildChannel() {
        return childChannel;
    }

    /**
     * Whether recorded events are sent to the collector; when not, they are kept in the database.
     */
    public static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * The time between two timed reports, in milliseconds.
     */
    public static long getDelayInterval() {
        return delayInterval;
    }

    /**
     * The number of kept events that makes the timed strategy report at once.
     */
    public static int getMaxCacheCount() {
        return maxCacheCount;
    }

    /**
     * The preferences file and key of the app's first-install time.
     */
    public static String getPrefsName() {
        return prefsName;
    }

    public static String getPrefsKey() {
        return prefsKey;
    }

    /**
     * An id of this installation, made once and kept, that stands for the device where its own ids are
     * not readable.
     */
    public static String getFallbackValue() {
        SharedPreferences prefs = context.getSharedPreferences("mx_stat", Context.MODE_PRIVATE);
        String value = prefs.getString("fallback_value", null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString("fallback_value", value).apply();
        }
        return value;
    }

    static void setContext(Context context) {
        Config.context = context;
    }

    static void setAppKey(String appKey) {
        Config.appKey = appKey;
    }

    static void setChildChannel(String childChannel) {
        Config.childChannel = childChannel;
    }

    static void setUploadEnabled(boolean uploadEnabled) {
        Config.uploadEnabled = uploadEnabled;
    }

    static void setLogEnabled(boolean logEnabled) {
        Config.logEnabled = logEnabled;
    }

    static void setDelayInterval(long delayInterval) {
        Config.delayInterval = delayInterval;
    }

    static void setMaxCacheCount(int maxCacheCount) {
        Config.maxCacheCount = maxCacheCount;
    }

    static void setPrefs(String prefsName, String prefsKey) {
        Config.prefsName = prefsName;
        Config.prefsKey = prefsKey;
    }
}

package com.jalmelio.sdk.statistics;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * The statistics SDK's entry: the app configures it once at start and records events through it.
 */
public final class Statistics {

    private Statistics() {
    }

    public static void init(Context context, String appKey) {
        Config.setContext(context.getApplicationContext());
        Config.setAppKey(appKey);
    }

    public static void setUploadEnabled(boolean enabled) {
        Config.setUploadEnabled(enabled);
    }

    public static void setLogEnabled(boolean enabled) {
        Config.setLogEnabled(enabled);
    }

    public static void setChildChannel(String channel) {
        Config.setChildChannel(channel);
    }

    /**
     * @param minutes the time between two timed reports
     */
    public static void setDelayInterval(int minutes) {
        Config.setDelayInterval(minutes * 60 * 1000L);
    }

    public static void setMaxCacheCount(int count) {
        Config.setMaxCacheCount(count);
    }

    /**
     * Names the preferences file and key where the app keeps its first-install time.
     */
    public static void setPrefs(String prefsName, String key) {
        Config.setPrefs(prefsName, key);
    }

    public static void onEvent2(String name, LinkedHashMap<String, String> params) {
    }

    public static void onEventNow2(String name, LinkedHashMap<String, String> params) {
    }
}

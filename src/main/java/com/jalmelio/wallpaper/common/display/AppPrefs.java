/*
 * Singleton wrapper over a key-value store for app settings. Scalar getters and setters pass
 * through to the store. The MainEntity parts (channels, search API, recommended apps) are saved as
 * Gson JSON strings under fixed keys and parsed back on read. saveEntity writes all of the startup
 * data in one call.
 */
package com.jalmelio.wallpaper.common.display;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.wallpaper.part.enter.bean.AppBean;
import com.jalmelio.wallpaper.part.enter.bean.ChannelBean;
import com.jalmelio.wallpaper.part.enter.bean.MainEntity;
import com.jalmelio.wallpaper.part.enter.bean.SearchApiBean;

public class AppPrefs {
    private final net.grandcentrix.tray.a store;

    private static AppPrefs instance = null;

    private AppPrefs(Context context) {
        store = new net.grandcentrix.tray.a(context);
    }

    /**
     * The first context passed here is the one the store is built with.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs(context);
                }
            }
        }

        return instance;
    }

    public void putBoolean(String key, boolean value) {
        store.b(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.a(key, defaultValue);
    }

    public void putInt(String key, int value) {
        store.b(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return store.a(key, defaultValue);
    }

    public void putString(String key, String value) {
        this.store.b(key, value);
    }

    /**
     * Missing keys come back as an empty string, and the typed getters below rely on that.
     */
    public String getString(final String key) {
        return store.a(key, "");
    }

    public void resetDownloadNum() {
        putInt("download_num", 0);
    }


    public void saveChannel(ChannelBean channelBean) {
        putString("main_channel", new Gson().toJson(channelBean));
    }

    public void saveApps(AppBean appBean) {
        putString("main_apps", new Gson().toJson(appBean));
    }

    /**
     * Writes five keys in turn; a null whitelist URL is stored as an empty string so readers
     * always get text.
     */
    public void saveEntity(MainEntity mainEntity) {
        saveChannel(mainEntity.channels);
        saveSearch(mainEntity.search);
        saveApps(mainEntity.tuiapps);
        putString("white_list_url", mainEntity.whiteListUrl == null ? "" : mainEntity.whiteListUrl);
        putInt("share_control", mainEntity.shareControl);
    }

    public void saveSearch(SearchApiBean api) {
        putString("main_search", new Gson().toJson(api));
    }

    /**
     * Returns null when nothing has been saved yet; the same rule holds for getApps and getSearch.
     */
    public ChannelBean getChannel() {
        final String json = getString("main_channel");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, ChannelBean.class);
    }

    public AppBean getApps() {
        final String json = getString("main_apps");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, AppBean.class);
    }

    public SearchApiBean getSearch() {
        final String json = getString("main_search");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, SearchApiBean.class);
    }

}

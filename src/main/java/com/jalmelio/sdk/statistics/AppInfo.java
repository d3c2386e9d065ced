package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.nio.charset.StandardCharsets;

/**
 * The app's values sent with each report.
 */
public class AppInfo {

    private final Context context = Config.getContext();

    public String getAppId() {
        return context.getPackageName();
    }

    public String getKey() {
        return Config.getAppKey();
    }

    /**
     * The upload body's cipher key: the app key's bytes, which the collector has from the request.
     */
    public byte[] getKeyBytes() {
        return getKey().getBytes(StandardCharsets.UTF_8);
    }

    public String getChild() {
        return Config.getChildChannel();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public String getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionCode + "";
    }

    /**
     * The app's first-install time, from the preferences named by {@link Statistics#setPrefs}; 0 when
     * absent.
     */
    public long getFirstIntoLauncher() {
        return context.getSharedPreferences(Config.getPrefsName(), Context.MODE_PRIVATE)
                .getLong(Config.getPrefsKey(), 0);
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            new Logger().error("AppInfo.getPackageInfo()", e);
            return null;
        }
    }
}

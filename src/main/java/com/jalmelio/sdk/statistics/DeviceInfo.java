/*
 * Reads device values for statistics reports from the context stored in Config, which must be set
 * before a DeviceInfo is created. Lookups that can throw, such as the IMEI, MAC and IP address,
 * catch the exception, log it and return null. The remaining lookups return the platform's value
 * directly.
 */
package com.jalmelio.sdk.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The device's values sent with each report; a value the device does not give is null.
 */
public class DeviceInfo {

    public enum NetType {
        NONE, WIFI, MOBILE, OTHER
    }

    /**
     * Captured once at construction, so a DeviceInfo created before the context is set keeps null
     * and fails on first use.
     */
    private final Context context = Config.getContext();

    public NetType getNetType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives NONE.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        // Any other connected type, such as ethernet, is reported as OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetType.MOBILE : NetType.OTHER;
    }

    /**
     * The first IPv4 address of this device that is not a loopback one.
     */
    public String getIpAddress() {
        // Interfaces and addresses are walked in the order the system lists them, and the first
        // non-loopback IPv4 address wins. IPv6 addresses are skipped. null is returned when none
        // is found or when listing fails.
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            new Logger().error("DeviceInfo.getIpAddress()", e);
        }
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            // Without the phone permission this call throws, and the catch turns that into null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            new Logger().error("DeviceInfo.getImei()", e);
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getMacAddress() {
        try {
            // The WifiManager is taken from the application context rather than from the stored
            // context.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return manager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            new Logger().error("DeviceInfo.getMacAddress()", e);
            return null;
        }
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getLocale() {
        // Locale.toString joins language and country with an underscore, for example "en_US".
        return Locale.getDefault().toString();
    }
}

/*
 * Collects device and app facts. A singleton on the application context serializes them with
 * toJson into a JSON object of IMEI, version code and name, package, channel, model and OS
 * version. Most lookups are static and take a Context, so they work without the instance. Device
 * ID lookups return "" on failure; getDeviceIdOrRandom then substitutes a random number, and
 * getPaddedDeviceId left-pads the result to 32 characters. The TelephonyManager is cached in a
 * static field after the first lookup.
 */
package com.jalmelio.wallpaper.common.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class MobileInfo {

    /**
     * Filled from whichever context first asks and reused by every later call.
     */
    private static TelephonyManager telephonyManager;

    private static MobileInfo instance;

    private final Context context;

    private MobileInfo(Context context) {
        // Holding the application context keeps the singleton from pinning an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * One shared instance, on the application context.
     */
    public static synchronized MobileInfo getInstance(Context context) {
        if (instance == null) {
            instance = new MobileInfo(context);
        }
        return instance;
    }

    /**
     * The device and app facts that go with every API request (MobileInfoInterceptor), as toJson gives them.
     */
    public static MobileInfo getMobileInfo(Context context) {
        return getInstance(context);
    }

    public String toJson() {
        // LinkedHashMap keeps insertion order, so the JSON keys come out in the order written
        // below.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("imei", getImei());
        info.put("version_code", getVersionCode());
        info.put("version_name", getAppVersionName(context));
        info.put("package", context.getPackageName());
        // The channel is an application meta-data entry; a missing entry yields "".
        info.put("channel", getMetaData(context, "UMENG_CHANNEL"));
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        return new Gson().toJson(info);
    }

    public int getVersionCode() {
        // Cannot throw: getAppVersionCode always returns decimal digits, "0" on failure.
        return Integer.parseInt(getAppVersionCode(context));
    }

    public String getImei() {
        return getDeviceId(context);
    }

    /**
     * The application's meta-data value for key, or "" when it has none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Non-string meta-data such as an integer is turned into its string form.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 获取版本名
     */
    public static String getAppVersionName(Context context) {
        // "1.0.0" is returned only when the lookup throws; a package with no versionName returns
        // null.
        String versionName = "1.0.0";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }



    public static String getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // "0" when the package info cannot be read.
        return "" + versionCode;
    }

    /**
     * Left-pads the ID with '0' to 32 characters: a 15-digit ID gets 17 zeros. Returns null only
     * for a null context.
     */
    public static String getPaddedDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        int padSize = 32;

        String originalDeviceId = getDeviceIdOrRandom(context);

        int originalDeviceIdLength = (originalDeviceId != null) ? originalDeviceId.length() : 0;

        StringBuilder paddedDeviceIdStringBuilder = new StringBuilder();

        // An ID of 32 or more characters gets no padding and is never truncated.
        for (int i = 0; i < padSize - originalDeviceIdLength; i++) {
            paddedDeviceIdStringBuilder.append('0');
        }

        if (originalDeviceId != null) {
            paddedDeviceIdStringBuilder.append(originalDeviceId);
        }

        return paddedDeviceIdStringBuilder.toString();
    }

    public static String getDeviceIdOrRandom(Context context) {
        String deviceId = null;

        deviceId = getDeviceId(context);

        // Each call with no device ID makes a new random value; nothing is stored, so repeated
        // calls differ.
        if (TextUtils.isEmpty(deviceId)) {
            int randomDeviceIdNumberOfDigits = 14;
            long randomDeviceIdMinValue = (long) Math.pow(10, randomDeviceIdNumberOfDigits);
            Random random = new Random();
            long randomDeviceIdDelta = (long) (random.nextDouble() * randomDeviceIdMinValue);
            // The result lies in [10^14, 2·10^14), a 15-digit number starting with 1: nextDouble
            // 0.25 gives 100000000000000 + 25000000000000 = 125000000000000.
            long randomDeviceId = randomDeviceIdMinValue + randomDeviceIdDelta;
            deviceId = randomDeviceId + "";
        }

        return deviceId;
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // A missing permission throws SecurityException and any other failure is also caught,
            // so the result is "" rather than null in every failure case.
            deviceId = getTelephonyManager(context).getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        } catch (SecurityException e) {
            // 6.0 权限 ，无需处理
        } catch (Exception e) {

        }
        return deviceId;
    }


    /**
     * Width in pixels of the default display.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }
}

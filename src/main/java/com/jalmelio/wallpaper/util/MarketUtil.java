/*
 * Opens an app store detail page through a market URI, pinning the intent to the first store
 * package that isPackageInstalled finds in a fixed priority list, and reports the outcome with
 * toasts. Two recording helpers fill attribute maps, one with a four-hour bucket of the current
 * time and one with a position string.
 */
package com.jalmelio.wallpaper.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 市场跳转工具类
 */
public class MarketUtil {

	public static void recordHourSlot(Context context) {
		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);
		Map<String, String> map = new HashMap<String, String>();
		// Buckets are four hours wide and cover hours 0 to 23; for example, hour 14 falls in
		// "12_15".
		if (h > -1 && h < 4) {
			map.put("hour", "0_3");
		} else if (h > 3 && h < 8) {
			map.put("hour", "4_7");
		} else if (h > 7 && h < 12) {
			map.put("hour", "8_11");
		} else if (h > 11 && h < 16) {
			map.put("hour", "12_15");
		} else if (h > 15 && h < 20) {
			map.put("hour", "16_19");
		} else if (h > 19 && h < 24) {
			map.put("hour", "20_23");
		}

	}

	public static void recordPosition(Context context, String eventId, String position) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("positoin", "" + position);
	}

	/**
	 * Check the package installed
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// Null or empty names count as not installed, and the package manager is not queried.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// The GET_UNINSTALLED_PACKAGES flag also matches packages removed with their data
			// kept; a missing package throws NameNotFoundException, which is mapped to false.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开应用市场
	 * 
	 * @param context
	 */
	public static void openAppMarket(Context context) {
		Uri uri = Uri.parse("market://details?id=com.vlocker.locker");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Stores are checked in order, so only the first installed one is used even if several are
		// present; if none match, the intent keeps no package.
		if (isPackageInstalled(context, "com.tencent.android.qqdownloader")) {
			intent.setPackage("com.tencent.android.qqdownloader");
		} else if (isPackageInstalled(context, "com.baidu.appsearch")) {
			intent.setPackage("com.baidu.appsearch");
		} else if (isPackageInstalled(context, "com.wandoujia.phoenix2")) {
			intent.setPackage("com.wandoujia.phoenix2");
		} else if (isPackageInstalled(context, "com.infinit.wostore.ui")) {
			intent.setPackage("com.infinit.wostore.ui");
		} else if (isPackageInstalled(context, "com.bbk.appstore")) {
			intent.setPackage("com.bbk.appstore");
		} else if (isPackageInstalled(context, "com.oppo.market")) {
			intent.setPackage("com.oppo.market");
		} else if (isPackageInstalled(context, "com.yulong.android.coolmart")) {
			intent.setPackage("com.yulong.android.coolmart");
		} else if (isPackageInstalled(context, "com.huawei.appmarket")) {
			intent.setPackage("com.huawei.appmarket");
		} else if (isPackageInstalled(context, "com.lenovo.leos.appstore")) {
			intent.setPackage("com.lenovo.leos.appstore");
		} else if (isPackageInstalled(context, "com.meizu.mstore")) {
			intent.setPackage("com.meizu.mstore");
		} else if (isPackageInstalled(context, "com.xiaomi.market")) {
			intent.setPackage("com.xiaomi.market");
		}

		// An intent without a package is never started, so no system chooser appears; the user
		// only gets the no-store toast.
		if (TextUtils.isEmpty(intent.getPackage())) {
			Toast.makeText(context, "未安装市场~", Toast.LENGTH_LONG).show();
		} else {
			try {
				context.startActivity(intent);
				final Toast toast = Toast.makeText(context, "加入体验视频锁屏（微锁屏)", Toast.LENGTH_SHORT);
				// new Handler() binds to the calling thread's looper, so this must run on a looper
				// thread such as the main thread; the second toast appears 500 ms after the store
				// opens.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						toast.show();
					}
				}, 500);
			} catch (Exception e) {
				Toast.makeText(context, "未安装市场~", Toast.LENGTH_LONG).show();
			}
		}
	}

}

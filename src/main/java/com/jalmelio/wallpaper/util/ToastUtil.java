/*
 * Shows short or long toasts, and decides whether a download may start based on storage state,
 * network and free space, showing a message for the check that fails.
 */
package com.jalmelio.wallpaper.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.jalmelio.sdk.imageloader.utils.StorageUtil;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.net.HttpHelper;

public class ToastUtil {
	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
	public static boolean canDownload(Context context, long filesize) {
		boolean allowed = true;
		// Free space is measured on the data directory, while the mount checks look at external
		// storage.
		long availableRoomSize = StorageUtil.getAvailableBytes(Environment.getDataDirectory());
		// Checks run in order and the first failure wins, so at most one toast is shown; filesize
		// is compared directly with the value getAvailableBytes returns.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showShortToast(context, context.getString(R.string.tm_download_err_sdcard));
			allowed = false;
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			ToastUtil.showShortToast(context, context.getString(R.string.tm_download_err_sdcard_unsupport));
			allowed = false;
		} else if (!HttpHelper.isNetworkConnected(context)) {
			ToastUtil.showShortToast(context, context.getString(R.string.tm_network_not_avail));
			allowed = false;
		} else if (availableRoomSize <filesize) {
			ToastUtil.showShortToast(context, context.getString(R.string.tm_download_err_no_space));
			allowed = false;
		}
		return allowed;
	}
}

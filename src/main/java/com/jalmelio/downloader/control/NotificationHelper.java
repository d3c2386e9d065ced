/*
 * Builds status-bar notifications for a download. notifyEvent picks a path by notificationType:
 * TICKER posts a notification and cancels it at once, and PROGRESS calls showNotification.
 * showNotification chooses the title, text and tap intent from fileState, shows sizes in MB, and
 * posts under notificationId. ensureIcons caches the icons in fields on first use, so later
 * entities reuse the first entity's icons, and largeIcon is replaced whenever an entity has an
 * iconUrl. Only Error is caught around building and posting.
 */
package com.jalmelio.downloader.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.IntentActivity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.HttpUtil;
import com.jalmelio.downloader.util.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class NotificationHelper {

	final long lastUpdate = 0;
	private Context context;

	private Bitmap largeIcon;

	private int smallIconRes;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Each icon is filled only while unset, using the entity's notificationIconId or else a system
	 * download icon.
	 */
	private void ensureIcons(FileEntity downloadInfo) {
		if (largeIcon == null) {
			if (downloadInfo.notificationIconId != 0) {
				largeIcon = BitmapFactory.decodeResource(context
						.getResources(), downloadInfo.notificationIconId);
			} else {
				largeIcon = BitmapFactory.decodeResource(context
						.getResources(),
						android.R.drawable.stat_sys_download);
			}
		}

		if (smallIconRes == 0) {
			if (downloadInfo.notificationIconId != 0) {
				smallIconRes = downloadInfo.notificationIconId;
			} else {
				smallIconRes = android.R.drawable.stat_sys_download_done;
			}
		}
	}

	/**
	 * 展示通知栏
	 */
	public void showNotification(FileEntity fileEntity) {
		try {
			ensureIcons(fileEntity);
			NotificationManager notificationManager = (NotificationManager) context
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(smallIconRes);

			Notification notification = null;
			String title;
			String message;
			File file = new File(fileEntity.targetFolder, fileEntity.name
					+ "." + fileEntity.extension);
			// Locale.US makes sure the decimal separator is '.', which Float.parseFloat needs to
			// read the formatted text.
			DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

			// Converts bytes to MB rounded to two places; for example, 1572864 bytes becomes
			// "1.50" and then 1.5.
			float download = Float.parseFloat(df
					.format(((float) fileEntity.downloadSize / 1024) / 1024));
			float total = Float.parseFloat(df
					.format(((float) fileEntity.totalSize / 1024) / 1024));
			String downloadStr = download + "";
			String totalStr = total + "";

			if (download < 1
					&& !String.valueOf(download).contains("0.")) {
				downloadStr = "0." + download;
			}
			if (total < 1
					&& !String.valueOf(total).contains("0.")) {
				totalStr = "0." + total;
			}

			totalStr = "总大小:" + totalStr + "MB";
			downloadStr = "已完成:" + downloadStr + "MB,";

			long totalSize = fileEntity.totalSize;
			long downloadSize = fileEntity.downloadSize;
			Intent intent = new Intent();

			// Downloads the icon on the calling thread each time iconUrl is set, using the
			// entity's reportMethod as the HTTP method. If this fails, the previously cached
			// largeIcon is kept.
			if (fileEntity.iconUrl != null) {
				OkHttpClient client = new OkHttpClient();
				try {
					largeIcon = BitmapFactory.decodeStream(client.newCall(HttpUtil.buildRequest(fileEntity.iconUrl, fileEntity.reportMethod)).execute()
							.body().byteStream());
				} catch (Exception e) {
					e.getStackTrace();
				}

			}
			// A task counts as complete when its state is success, or when the two sizes are equal
			// and the file exists; for example, sizes of 0 and 0 with the file present also show
			// "tap to install".
			if (FileState.STATE_SUCCESS.equals(fileEntity.fileState) || (fileEntity.downloadSize == fileEntity.totalSize && file.exists())) {
				title = fileEntity.notificationTitle + " 下载完成";
				message = "点击安装";
				Logger.debug("点击安装");
				builder.setAutoCancel(true);// 通知栏自动消失
				intent.setClass(context, IntentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("tag", "download_complete");
				bundle.putParcelable("data", fileEntity);
				intent.putExtras(bundle);
			} else if (FileState.STATE_FAIL.equals(fileEntity.fileState)) {
				// Fail notifications do not call setAutoCancel, so the builder's default applies;
				// plugins get no message text.
				title = fileEntity.notificationTitle + " 下载失败";
				// 插件不显示 下载失败的提示
				if (fileEntity.downType == DownType.PLUGIN) {
					message = null;
				} else {
					message = "点击重新下载";
				}
				intent.setClass(context, IntentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tag", "download_fail");
				bundle.putParcelable("data", fileEntity);
				intent.putExtras(bundle);
			} else if (FileState.STATE_PAUSE.equals(fileEntity.fileState)) {
				// A paused plugin is still posted, but with a null title and text and an intent
				// that has no target.
				if (fileEntity.downType != DownType.PLUGIN) {
					//为插件时不提示暂停
					Logger.debug("通知栏提示暂停");
					title = "下载暂停: " + fileEntity.notificationTitle;
					message = (fileEntity.downType == DownType.PLUGIN) ? null : "点击继续下载";
					intent.setClass(context, IntentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "download_pause");
					bundle.putParcelable("data", fileEntity);
					intent.putExtras(bundle);
				} else {
					message = null;
					title = null;
				}
			} else {
				// Every other state, including pending and running, shows progress text and stays
				// in the bar until it is replaced.
				title = "正在下载: " + fileEntity.notificationTitle;
				message = downloadStr + totalStr;
				builder.setAutoCancel(false);
				intent.setClass(context, IntentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tag", "download_progress");
				bundle.putParcelable("data", fileEntity);
				intent.putExtras(bundle);
			}

			// The request code and the notification id both come from the millisecond
			// notificationId cast to int, so each task keeps one notification slot;
			// FLAG_UPDATE_CURRENT puts new extras into a PendingIntent already made for that id.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					(int) fileEntity.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Percentage of the download; for example, 512 of 2048 bytes gives 25, and a totalSize
			// of 0 shows 0.
			int progress = totalSize > 0 ? (int) ((downloadSize * 100) / totalSize) : 0;
			notification = builder
					.setContentTitle(title)
					.setContentText(message)
					.setProgress(100, progress, false)
					.setWhen(0)
					.setLargeIcon(largeIcon)
					.setContentIntent(pendingIntent)
					.build();

			notificationManager.notify((int) fileEntity.notificationId, notification);
		} catch (Error e) {
			Logger.debug("e->" + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * For TICKER, status is appended directly after the title; types other than TICKER and
	 * PROGRESS post nothing.
	 */
	public void notifyEvent(FileEntity downInfo, String status) {
		ensureIcons(downInfo);
		switch (downInfo.notificationType) {
		case TICKER:
			showTicker(downInfo.notificationTitle + status, downInfo);
			break;
		case PROGRESS:
			showNotification(downInfo);
			break;
		default:
			break;
		}
	}

	public void showTicker(String message, FileEntity downloadInfo) {
		// Expects ensureIcons to have run first, as notifyEvent does, so that smallIconRes is set.
		// The notification is cancelled straight after posting, so only the ticker text is shown.
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);

			Notification notification = new NotificationCompat.Builder(context)
					.setTicker(message)
					.setSmallIcon(smallIconRes)
					.build();
			notificationManager.notify((int) downloadInfo.notificationId,
					notification);

			// 立即取消
			notificationManager.cancel((int) downloadInfo.notificationId);
		} catch (Error e) {
			e.printStackTrace();
		}

	}

}

/*
 * Broadcasts a download state text and its file entity with a fixed action, under the extras
 * filedata and itemdata.
 */
package com.jalmelio.downloader.util;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.downloader.FileEntity;

/**
 * 广播发送工具类
 */
public class StateBroadcaster {

	/**
	 * 发送下载状态广播，仅发往本应用
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            下载状态
	 * @param entity
	 *            文件信息
	 */
	public static void sendStateBroadcast(Context context, String name, FileEntity entity) {
		try {
			Intent intent = new Intent();
			intent.setAction("com.jalmelio.http.download.task.state");
			intent.putExtra("filedata", name);
			intent.putExtra("itemdata", entity);
			// setPackage limits delivery to receivers in this application's own package.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} catch (Exception e) {
			// Any exception while sending is swallowed without logging.
			return;
		}
	}
}

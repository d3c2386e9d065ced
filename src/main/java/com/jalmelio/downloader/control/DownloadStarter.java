/*
 * Checks and prepares a FileEntity before it is downloaded. start returns the exact string
 * "success" when the task may go ahead, and any other string is a message explaining why it
 * cannot. Checks run in this order: context, network, entity fields, target folders, free storage,
 * then per-DownType defaults for extension, autoOpen and needToast. If the destination file
 * already exists, start calls finishDownload and returns a different message, so an existing file
 * is reported as a success without downloading it again. finishDownload marks the entity as
 * successful, may launch the APK installer, and then notifies either by broadcast or through the
 * callback.
 */
package com.jalmelio.downloader.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.R;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.FileNameParser;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.util.NetworkUtils;
import com.jalmelio.downloader.util.StateBroadcaster;
import com.jalmelio.downloader.util.StorageUtil;

import java.io.File;

public class DownloadStarter {

	/**
	 * 创建空的回调,当我们不需要知道下载结果回调的时候
	 */
	private DownloadCallback createEmptyCallback() {
		// A do-nothing stub, so later code can call callback methods without checking for null.
		return new DownloadCallback.Stub() {

			@Override
			public void onPending() throws RemoteException {
			}

			@Override
			public void onProgress(long downloadSize, long totalSize) throws RemoteException {
			}

			@Override
			public void onItemChanged(FileEntity downloadInfo) throws RemoteException {
			}

			@Override
			public void onFail(String reason) throws RemoteException {
			}

			@Override
			public void onStart() throws RemoteException {
			}

			@Override
			public void onPause() throws RemoteException {
			}

			@Override
			public void onSuccess() throws RemoteException {
			}

			@Override
			public void onCancel() throws RemoteException {
			}
		};
	}


	// 主题数据处理
	private String prepareTheme(FileEntity entity) {
		// A theme keeps any icon already set and otherwise gets the default one. Its file is saved
		// with the "mx" extension, and retryUrl appends a parameter, so url "…/f?id=1" gives
		// "…/f?id=1&incr=2".
		if (entity.notificationIconId == 0) {
			entity.notificationIconId = R.drawable.jalmelio_notification_icon;
		}
		entity.extension = "mx";
		entity.retryUrl = entity.url + "&incr=2";
		entity.autoOpen = false;
		entity.needToast = false;
		return "success";
	}

	private String prepareOther() {
		return "success";
	}

	/**
	 * Plugins are saved as "apk" files with autoOpen and needToast turned off, so finishDownload
	 * never launches their installer.
	 */
	private String preparePlugin(FileEntity entity) {
		entity.extension = "apk";
		entity.autoOpen = false;
		entity.needToast = false;
		return "success";
	}

	/**
	 * 处理广告类型
	 */
	private String prepareAd(FileEntity entity) {
		// Unlike the other APK types, this leaves autoOpen as the caller set it.
		entity.extension = "apk";
		entity.needToast = true;
		return "success";
	}

	private String prepareAdBroadcast(FileEntity entity) {
		entity.extension = "apk";
		// autoOpen is forced on, so finishDownload launches the installer once an AD_BROADCAST
		// download exists.
		entity.autoOpen = true;
		entity.needToast = true;
		return "success";
	}


	/**
	 * Validates in order and returns the first failure message; the context and network checks
	 * come before the entity null check.
	 */
	public String start(FileEntity entity, DownloadCallback callback,
			Context context) {
		// 先判断context
		String result;
		if (context == null) {
			return "Context为空，请确认是否在application中调用了init()方法";
		}
		// 判断有无网络
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return "网络不可用";
		}
		if (entity == null) {
			return "下载信息为空";
		}
		if (TextUtils.isEmpty(entity.id)) {
			return "文件ID为空!";
		}
		if (TextUtils.isEmpty(entity.url)) {
			return "下载链接为空!";
		}
		if (TextUtils.isEmpty(entity.name)) {
			return "文件名为空!";
		}
		// 判断回调是否为空
		if (callback == null) {
			callback = createEmptyCallback();
		}

		Logger.info("callback->" + callback);
		// 建立文件夹

		File downloadDirPath = new File(entity.targetFolder);


		// The parent folder is created first, then the target folder itself; the results of mkdirs
		// are not checked.
		if (!downloadDirPath.getParentFile().exists()) {
			downloadDirPath.getParentFile().mkdirs();
		}

		if (!downloadDirPath.exists()) {
			downloadDirPath.mkdirs();
		}

		// 存储可用空间不足5M时不能下载
		if (StorageUtil.getAvailableStorageMb() < 5) {
			return "sd卡空间不足";
		} else {
			result = "success";
		}


		// 根据不同的类型进行处理
		switch (entity.downType) {
			case AD: // 广告
				result = prepareAd(entity);
				break;
			case PLUGIN: // 插件
				result = preparePlugin(entity);
				break;
			case THEME: // 主题
				result = prepareTheme(entity);
				break;
			case AD_BROADCAST:
				result = prepareAdBroadcast(entity);
				break;
			case OTHER:
				result = prepareOther();
				break;
			default:
				break;
		}

		File destFile;
		// 后缀名存在,创建并查看文件是否存在,如果文件已经存在则直接跳过
		if (!TextUtils.isEmpty(entity.name) && !TextUtils.isEmpty(entity.extension)) {
			Logger.debug("后缀名存在，创建并查看文件是否存在");
			destFile = new File(entity.targetFolder, entity.name + "."
					+ entity.extension);
			if (destFile.exists()) {
				finishDownload(entity, callback, destFile);
				return "文件已存在";
			}
		}

		// 设置为ProgressType的通知id
		if (NotificationType.PROGRESS.equals(entity.notificationType)
				|| NotificationType.TICKER.equals(entity.notificationType)) {
			entity.notificationId = System.currentTimeMillis();
		}

		// createTime is only set on the path that goes on to download, not when the file already
		// exists.
		entity.createTime = System.currentTimeMillis();
		return result;
	}

	/**
	 * 下载完成，通知callback
	 */
	public void finishDownload(FileEntity entity,
			DownloadCallback callback, File destFile) {
		// 设置文件的状态为完成
		entity.fileState = FileState.STATE_SUCCESS;
		// The installer opens only when autoOpen is set and the extension is exactly "apk".
		// NEW_TASK is required because the activity is started from the application context.
		if (entity.autoOpen) {
			// 自动打开安装包
			if (entity.extension.equals("apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(destFile),
						FileNameParser.getMimeType(entity.extension));
				DownloadClient.appContext.startActivity(intent);
			}
		}
		// AD_BROADCAST tasks report only through a state broadcast and never touch the callback;
		// all other types get onItemChanged and then onSuccess, in that order.
		if (entity.downType == DownType.AD_BROADCAST) {
			StateBroadcaster.sendStateBroadcast(DownloadClient.appContext,
					null, entity);
		} else {
			try {
				callback.onItemChanged(entity);
				callback.onSuccess();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}


}

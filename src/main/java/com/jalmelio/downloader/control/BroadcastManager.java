/*
 * Reacts to system broadcasts for the downloader. A connectivity change pauses or resumes every
 * download through the DownloadClient singleton. A package added or replaced broadcast looks up a
 * stored download record by package name and announces the install inside the app. It then sends
 * install statistics and tracking requests built from the record's reportJson, and deletes both
 * the record and the installer file. The constructor creates the static fileDao from
 * DownloadClient.appContext, so that context must be set before the first receiver is built.
 */
package com.jalmelio.downloader.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.db.FileDao;
import com.jalmelio.downloader.util.HttpUtil;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.util.NetworkUtils;
import com.jalmelio.sdk.statistics.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastManager extends BroadcastReceiver {

	/**
	 * Static, so it is shared by every receiver instance; the first constructor call creates it
	 * and later instances reuse it.
	 */
	private static FileDao fileDao;
	private DownloadClient downloadClient;

	public BroadcastManager() {
		if (downloadClient == null) {
			downloadClient = new DownloadClient();
		}
		if (fileDao == null) {
			fileDao = new FileDao(DownloadClient.appContext);
		}
	}

	/**
	 * 将list的urls用逗号合成一个字符串
	 */
	private String joinUrls(List<String> callBackUlr) {
		// flag records whether an element has been written yet, so a comma goes before every
		// element but the first; for example ["a","b"] gives "a,b", and a null or empty list gives
		// "".
		boolean flag = false;
		StringBuilder sbl = new StringBuilder();
		if (callBackUlr != null && callBackUlr.size() > 0) {
			for (int i = 0; i < callBackUlr.size(); i++) {
				if (flag) {
					sbl.append(",");
				} else {
					flag = true;
				}
				sbl.append(callBackUlr.get(i));
			}
		}
		return sbl.toString();
	}

	private void handleNetworkChange() {
		// No state is kept between broadcasts, so each broadcast without a network calls pauseAll
		// again and each one with a network calls resumeAll again.
		if (!NetworkUtils.isNetworkAvailable(DownloadClient.appContext)) {
			Logger.debug("广播接收到网络连接断开");
			DownloadClient.getInstance().pauseAll();
		} else {
			Logger.debug("广播接收到网络连接恢复");
			DownloadClient.getInstance().resumeAll();
		}
	}

	private void reportInstall(FileEntity entity) {

		// Reads the "install" object of reportJson. Its "url" array becomes the comma-joined
		// installTracking, its "httpmethod" (default "get") becomes reportMethod, and its "stat"
		// name and data pairs go out as an immediate statistics event. Any exception, such as
		// unparsable JSON or no "install" object, ends the method and leaves the fields that were
		// not yet set unchanged.
		try {
			Logger.debug("installReportJson()");

			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			List<String> callBackUlr = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(entity.reportJson);

			JSONObject install = jsonObject.optJSONObject("install");

			JSONArray jsonUrl = install.optJSONArray("url");
			if (jsonUrl != null) {

				for (int i = 0; i < jsonUrl.length(); i++) {
					// A non-string element throws ClassCastException here, which ends the whole
					// report through the catch below.
					String url = (String) jsonUrl.get(i);
					if (url != null) {
						callBackUlr.add(url);
					}

				}
				// installTracking and reportMethod are only written when a url array exists;
				// otherwise they keep their earlier values.
				entity.installTracking = joinUrls(callBackUlr);
				// 获取httpmethod
				entity.reportMethod = install.optString("httpmethod", "get");
			}

			JSONObject stat = install.optJSONObject("stat");
			if (stat != null) {
				String name = stat.optString("name");
				JSONObject dataObj = stat.optJSONObject("data");
				if (dataObj != null) {
					// LinkedHashMap keeps the data keys in the order the JSON iterator returns
					// them.
					Iterator<String> keyIterator = dataObj.keys();
					while (keyIterator.hasNext()) {
						String key = keyIterator.next();
						String value = dataObj.getString(key);
						if (value != null) {
							map.put(key, value);
						} else {
							map.put(key, null);
						}
					}
				}
				if (name != null && map != null) {
					Logger.debug("installname->" + name + "----map->" + map);
					Statistics.onEventNow(name, map);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * 处理安装广播
	 */
	public void handlePackageInstalled(Intent intent) {
		// The data string has the form "package:<name>", so dropping the first 8 characters turns
		// "package:com.example.app" into "com.example.app".
		String packageName = intent.getDataString().substring(8).trim(); // 获取包名

		Logger.debug("收到安装广播:" + packageName);

		// 根据包名判断是否是本次下载的
		FileEntity entity = fileDao.getByPackageName(packageName);
		Logger.debug("entity:" + entity);
		// Installs of packages with no stored download record are ignored entirely.
		if (entity != null) {
			// setPackage limits this "installed" broadcast to this app's own receivers; it carries
			// the entity as "itemdata" and the flag "installfromsdk" set to true.
			Intent installIntent = new Intent();
			installIntent
					.setAction("com.jalmelio.broadcast.app.installed");
			installIntent.putExtra("installfromsdk", true);
			installIntent.putExtra("itemdata", entity);
			installIntent.setPackage(DownloadClient.appContext.getPackageName());
			DownloadClient.appContext.sendBroadcast(installIntent);

			// 获取到上报的json信息
			reportInstall(entity);
			// reportInstall must run first because it fills installTracking. If splitToList
			// returns null, the whole joined string goes out as one request; otherwise each URL is
			// queued separately.
			List<String> installedlist = null;
			if (entity.installTracking != null) {
				if (entity.splitToList(entity.installTracking) != null) {
					installedlist = entity.splitToList(entity.installTracking);
				}

				try {
					if (packageName != null && packageName.equals(entity.packageName)) {
						if (installedlist == null) {

							HttpUtil.sendRequest(entity, "安装成功", entity.installTracking);
						} else {
							HttpUtil.enqueueRequests(entity, "安装成功", installedlist);
						}

					}
				} catch (Exception e) {
					Logger.debug("异常是->" + e.getMessage());
					e.printStackTrace();
				}
			}

			// 删除下载记录
			fileDao.deleteById(entity.id);

			// Builds the same targetFolder/name.extension path that DownloadStarter checks, and
			// deletes the installer only after the record has been removed.
			File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
			Logger.info("file存在么->" + file.exists());
			if (file.exists()) {
				System.gc();
				file.delete(); // 安装完成了删除安装包
			}
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_PACKAGE_REPLACED is handled like a fresh install, so updating a tracked package
		// also triggers the report and cleanup.
		switch (intent.getAction()) {
		case ConnectivityManager.CONNECTIVITY_ACTION: // 网络改变广播
			Logger.debug("接收并发送网络变化广播");
			handleNetworkChange();
			break;
		case Intent.ACTION_PACKAGE_ADDED: // 安装广播
		case Intent.ACTION_PACKAGE_REPLACED: // 替换广播
			Logger.debug("接收到 安装的广播");
			handlePackageInstalled(intent);
			break;
		default:
			break;
		}
	}
}

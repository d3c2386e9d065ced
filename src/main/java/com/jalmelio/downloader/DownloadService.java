/*
 * Runs a bound download service: clients call the binder to start, pause, resume or cancel files,
 * and the service files each task into the waiting, downloading or paused list of the shared
 * TaskQueueManager while persisting its state through FileDao. scheduleTask starts a task at once
 * when the queue allows and otherwise parks it as pending; startDownload launches a DownloadTask
 * thread that reports back through operateHandler. handleOperate reacts to each reported state and
 * then starts the queue's next task. Clients hear of changes through their callback, or through a
 * state broadcast for AD_BROADCAST tasks.
 */
package com.jalmelio.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.downloader.db.FileDao;
import com.jalmelio.downloader.util.FileNameParser;
import com.jalmelio.downloader.util.FileUtils;
import com.jalmelio.downloader.util.HttpUtil;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.util.StateBroadcaster;
import com.jalmelio.downloader.control.BroadcastManager;
import com.jalmelio.downloader.control.TaskQueueManager;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.DownloadParams;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.sdk.statistics.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {

	/**
	 * Holds only the most recently started DownloadTask; earlier threads keep running without a
	 * reference here.
	 */
	private DownloadTask downloadRunner;

	/**
	 * Created in onCreate, so every binder call and handler path below assumes onCreate has
	 * already run.
	 */
	private FileDao database;
	/**
	 * Static lists shared by every instance and handed to queue.addToQueue as the target list, so
	 * a task's membership is decided by which of these three it is added to.
	 */
	public static ArrayList<DownloadParams> waitingTasks = new ArrayList<DownloadParams>();
	public static ArrayList<DownloadParams> downloadingTasks = new ArrayList<DownloadParams>();
	public static ArrayList<DownloadParams> pausedTasks = new ArrayList<DownloadParams>();

	public boolean isPaused = false;
	// 任务管理队列
	private static TaskQueueManager queue = TaskQueueManager.getInstance();
	
	private BroadcastManager broadcastReceiver;

	/**
	 * Looks up a task in any list of the shared queue and returns its client callback, or null
	 * when no task has that id.
	 */
	public static DownloadCallback getCallback(String id) {
		DownloadParams task = queue.findTask(id);
		if (task != null) {
			return task.getCallback();
		}
		return null;
	}

	/**
	 * Binder handed out by onBind; each method checks the queue lists in a fixed order, so a task
	 * id is acted on according to the first list that holds it.
	 */
	private IService.Stub binder = new IService.Stub() {

		@Override
		public void startDownload(FileEntity fileEntity, DownloadCallback callback)
				throws RemoteException {// callback是远程的callback为内部类
			Logger.log("download().mDownloadQueue->" + queue);
			Logger.log("服务接收到 callback:" + callback);

			// A duplicate request for a waiting or running id fails through the callback and, when
			// needToast is set, shows a toast; what 4 selects the waiting message and what 1 the
			// downloading message in toastHandler.
			if (queue.findWaiting(fileEntity.id) != null) {
				// 任务在等待队列中直接提醒不作操作
				Logger.log("任务已经在等待队列中：" + downloadingTasks.size());
				callback.onFail("下载失败，任务正在等待下载中");
				new Thread() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 4;
						msg.obj = fileEntity.needToast;
						toastHandler.sendMessage(msg);
					}
				}.start();
			} else if (queue.findDownloading(fileEntity.id) != null) {
				Logger.log("任务已经在下载队列中：");
				// 任务在下载中，直接提醒不作操作
				callback.onFail("下载失败，任务已经在下载中");
				new Thread() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fileEntity.needToast;
						toastHandler.sendMessage(msg);
					}
				}.start();
			} else {
				// 既不在等待队列也不在下载队列中，可以新建任务下载（暂停中的同一任务由它接替）
				queue.removePaused(queue.findPaused(fileEntity.id));
				DownloadParams task = new DownloadParams();
				task.setFileEntity(fileEntity);
				task.setCallback(callback);
				// The entity is persisted before scheduling, so a pending or started task always
				// has a database row that resumeDownload can reload.
				saveEntity(fileEntity);
				// 对任务进行调度
				scheduleTask(task);
			}
		}

		@Override
		public String pauseDownload(String id) throws RemoteException {
			Logger.log("Service接收到暂停请求");
			try {
				// A waiting task has no thread yet, so it can be moved to the paused list right
				// here; a running task is handled differently below.
				DownloadParams task=queue.findWaiting(id);
				Logger.log("先判断任务在不在等待队列中:"+task);
				if (task != null) {
					// 任务还在队列中
					FileEntity entity = task.getFileEntity();
					DownloadCallback callback = task.getCallback();
					Logger.log("任务还在等待对列");
					entity.fileState = FileState.STATE_PAUSE;
					if (entity.downType == DownType.AD_BROADCAST) {
						// 发送详细参数便于接收端处理
						Context context = getApplicationContext();
						StateBroadcaster.sendStateBroadcast(context, null, entity);
					} else {
						// 如果是其它情况，回调通知
						callback.onPause();
					}
					database.saveOrUpdate(entity);
					// 加入暂停队列
					queue.addToQueue(task, pausedTasks);
					// 从等待队列中移除
					queue.removeWaiting(task);
					return "success";
				}else{
					DownloadParams running=queue.findDownloading(id);
					Logger.log("判断任务在不在下载队列中:"+running);
					if (running!=null) {
						Logger.log("任务正在下载中");
						// A running task only gets its state flag set; the move to the paused list
						// happens in handleOperate's STATE_PAUSE branch once an entity in that
						// state comes back through operateHandler.
						running.getFileEntity().fileState=FileState.STATE_PAUSE;
					}else{
						Logger.log("任务没有在下载，无法暂停");
						return "任务没有在下载，无法暂停";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a running task is flagged, and also after any exception, so callers
			// get "success" in both cases.
			return "success";
		}

		/**
		 * 取消下载
		 */
		@Override
		public String cancelDownload(String id) throws RemoteException {
			Logger.log("Service-->cancelDownload()");
			// A running task is only flagged, which keeps its thread and files alive until the
			// thread ends; any other task is removed and its temp file deleted at once.
			DownloadParams running = queue.findDownloading(id);
			if (running != null) {
				// 下载线程看到取消状态后结束，再由handleOperate清理任务
				running.getFileEntity().fileState = FileState.STATE_CANCEL;
			} else {
				clearTask(id, true);
			}
			
			return "success";
		}

		@Override
		public String resumeDownload(String id, DownloadCallback callback) throws RemoteException {
			Logger.log("Service接收到继续下载请求");
			try {
				if (queue.findTask(id) == null) {
					// 进程重启后队列为空，从数据库记录继续下载
					FileEntity saved = database.getById(id);
					if (saved != null) {
						startDownload(saved, callback);
						return "success";
					}
					Logger.log("任务在Service中不存在");
					return "任务在Service中不存在";
				}
				DownloadParams task = queue.findWaiting(id);
				if (task != null) {
					FileEntity entity = task.getFileEntity();
					if (entity.downType == DownType.AD_BROADCAST) {
						Context context = getApplicationContext();
						StateBroadcaster.sendStateBroadcast(context, "任务正在等待下载中", null);
					} else {
						callback.onFail("任务正在等待下载中");
					}
					return "任务正在等待下载中";
				} else {
					Logger.log("任务不在等待队列中");
				}
				task = queue.findDownloading(id);
				Logger.log("task->" + task);
				if (task != null) {
					FileEntity entity = task.getFileEntity();
					if (entity.downType == DownType.AD_BROADCAST) {
						Context context = getApplicationContext();
						StateBroadcaster.sendStateBroadcast(context, "任务正在下载中", null);
					} else {
						callback.onFail("任务正在下载中");
					}
					return "任务正在下载中";
				}else{
					Logger.log("任务不是在下载队列中");
				}
				// 如果在暂停队列找到，继续下载任务并从暂停队列中移除
				task = queue.findPaused(id);
				if (task != null) {
					Logger.log("任务在暂停队列中");
					FileEntity entity = task.getFileEntity();
					// The entity is saved before scheduling; scheduleTask then changes its state
					// to downloading or pending, so removing it from the paused list last keeps
					// the task findable throughout.
					database.saveOrUpdate(entity);
					// 调度任务
					scheduleTask(task);
					// 从暂停队列中移除
					queue.removePaused(task);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}

		@Override
		public String updateCallback(String id, DownloadCallback callback) throws RemoteException {
			Logger.log("Service  updateCallback():" + callback);
			DownloadParams task = queue.findTask(id);
			if (task != null) {
				task.setCallback(callback);
				return "success";
			}
			Logger.log("任务不存在");
			return "任务不存在";
		}

		@Override
		public void pauseAll() {
			Logger.log("service pauseAllTask()");
			// 暂停所有任务
			pauseAllTasks();
		}

		@Override
		public void resumeAll() {
			Logger.log("service resumeAllTask()");
			// 继续所有任务
			resumeAllTasks();
		}

	};

	/**
	 * 任务开始的tost
	 */
	private Handler toastHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 任务正在下载，请稍后再试
				if ((Boolean) msg.obj) {
					Toast.makeText(DownloadService.this, "任务正在下载中", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// 开始下载
				if ((Boolean) msg.obj) {
					Toast.makeText(DownloadService.this, "开始下载....", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				// 任务正在等待下载中，请稍后再试
				if ((Boolean) msg.obj) {
					Toast.makeText(DownloadService.this, "任务正在等待中", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		};
	};
	/**
	 * 下载线程的消息捕捉类
	 */
	private Handler operateHandler = new Handler() {
		// Built with the no-argument Handler constructor, so it uses the looper of the thread
		// creating the service; messages with what 5001 are the state reports routed to
		// handleOperate.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5001:
				// 处理任务的更新
				handleOperate(msg);
				break;
			}
		};
	};

	/**
	 * 任务状态更新的消息捕捉类
	 * 
	 * @param msg
	 */
	private void handleOperate(Message msg) {
		// Dispatch depends only on the entity's fileState at the moment the message is handled.
		FileEntity entity = (FileEntity) msg.obj;
		Log.i("ZGP", "handleOperate.entity->" + entity);
		switch (entity.fileState) {
		case STATE_DOWNLOADING:// 正在下载的情况
			break;
		case STATE_SUCCESS:// 下载成功的情况

			removeThemeRecord(entity);

			// 上报
			reportCompletion(entity);
			if (entity.downTracking != null) {
				// splitToList returning null is taken to mean a single address, which is sent with
				// one request; otherwise each address in the list is queued.
				if (entity.splitToList(entity.downTracking) == null) {
					Logger.log("去上报");
					// 若只一个地址，不进行分割
					HttpUtil.sendRequest(entity, "下载完成上报", entity.downTracking);
				} else {
					// 列表完成上传
					HttpUtil.enqueueRequests(entity, "下载完成上报", entity.splitToList(entity.downTracking));
				}
			}

			if (entity.autoOpen) {
				// 在下载完成的时候打开
				File so = new File(entity.targetFolder, entity.name + "." + entity.extension);
				Intent updateIntent = new Intent(Intent.ACTION_VIEW);
				updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				updateIntent.setDataAndType(Uri.fromFile(so), FileNameParser.getMimeType(entity.extension));
				DownloadClient.appContext.startActivity(updateIntent);
			}

			// 清理任务
			clearTask(entity.id, true);

			break;
		case STATE_FAIL:
			// 失败的情况
			Logger.log("handler STATE_FAIL");
			clearTask(entity.id, true);

			break;
		case STATE_CANCEL:
			// 取消的情况
			Logger.log("mHandler:STATE_CANCEL");
			clearTask(entity.id, true);
			break;
		case STATE_PAUSE:
			// 保存在暂停队列中
			DownloadParams pausedTask = queue.findTask(entity.id);
			if (pausedTask != null) {
				queue.addToQueue(pausedTask, pausedTasks);
				queue.removeDownloading(pausedTask);

			}
			break;
		}
		// If there are pending tasks, schedule them
		DownloadParams next = queue.nextTask();
		Logger.log("还有下一个任务么->" + next);
		if (next != null) {
			startDownload(next);
		}
	}

	/**
	 * 上报结果
	 */
	private void reportCompletion(FileEntity entity) {
		try {
			Logger.log("completeReportJson()");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			List<String> urlList = new ArrayList<String>();
			JSONObject object = new JSONObject(entity.reportJson);
			Logger.log("obj->" + object);
			// 下载完成的url
			JSONObject download = object.optJSONObject("download");
			JSONArray url = download.optJSONArray("url");
			if (url != null) {
				Logger.logVerbose("url->" + url);
				for (int i = 0; i < url.length(); i++) {
					String tempUrl = (String) url.get(i);
					if (tempUrl != null) {
						urlList.add(tempUrl);
					}
				}
				// Only set when the array exists, so without "url" the existing downTracking is
				// left unchanged.
				entity.downTracking = joinUrls(urlList);
				Logger.logVerbose("entity.downTracking->" + entity.downTracking);
				entity.reportMethod = download.optString("httpmethod", "get");
				Logger.logVerbose("entity.reportMethod->" + entity.reportMethod);
			}

			// complete
			JSONObject complete_result = download.optJSONObject("stat");
			String name;
			JSONObject data;
			if (complete_result != null) {
				name = complete_result.optString("name");
				data = complete_result.optJSONObject("data");
				Iterator it = data.keys();
				while (it.hasNext()) {
					// 获得key
					String key = (String) it.next();
					String value = data.optString(key);
					if (value != null) {
						map.put(key, value);
					} else {
						map.put(key, null);
					}
				}
				Logger.logVerbose("complete_map->" + map);
				if (name != null && map != null) {
					Statistics.onEventNow(name, map);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

	}

	/***
	 * 链接list拼接
	 * 
	 * @param urls
	 * @return
	 */
	public String joinUrls(List<String> urls) {
		boolean flag = false;
		StringBuilder str = new StringBuilder();
		if (urls != null && urls.size() > 0) {
			for (int i = 0; i < urls.size(); i++) {
				if (flag) {
					str.append(",");
				} else {
					flag = true;
				}
				str.append(urls.get(i));
			}
		}
		return str.toString();
	}

	/**
	 * 启动下载操作
	 * 
	 * @param params
	 */
	private void startDownload(DownloadParams params) {
		FileEntity entity = params.getFileEntity();
		Logger.log("开始下载:");
		// The toast request is posted from a new thread; the handler still shows it on the main
		// thread.
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = entity.needToast;
				toastHandler.sendMessage(msg);
			}
		}.start();
		// 实际开始任务并进行控制
		entity.fileState = FileState.STATE_DOWNLOADING;
		database.saveOrUpdate(entity);
		downloadRunner = new DownloadTask(operateHandler, params, getApplicationContext());
		downloadRunner.start();
	}

	/**
	 * 对任务进行调度
	 */
	private void scheduleTask(DownloadParams task) {
		// When the queue has room, the task joins the downloading list and its thread starts;
		// otherwise it is marked pending and its client is told it is waiting.
		if (queue.canStartDownload()) {
			// 任务可以直接下载
			Logger.log("任务可以直接下载：");
			queue.addToQueue(task, downloadingTasks);
			Logger.log("下载队列中有几个正在下载" + downloadingTasks.size());
			startDownload(task);
		} else {
			Logger.log("任务需要等待下载：");
			queue.addToQueue(task, waitingTasks);
			task.getFileEntity().fileState = FileState.STATE_PENDING;
			if (task.getFileEntity().downType == DownType.AD_BROADCAST) {
				// 广播过去的任务，发送下载等待中的状态
				Context context = getApplicationContext();
				StateBroadcaster.sendStateBroadcast(context, null, task.getFileEntity());
			} else {
				try {
					task.getCallback().onPending();

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 保存数据到数据库
	 * 
	 * @param entity
	 */
	private void saveEntity(FileEntity entity) {
		// Inserts when no row exists for the id and updates otherwise, so calling it twice for the
		// same entity keeps one row.
		FileEntity returnE = database.getById(entity.id);
		if (returnE == null) {
			database.insert(entity);
		} else {
			database.saveOrUpdate(entity);
		}
	}

	/**
	 * 删除文件，目录则递归删除
	 */
	private void deleteFile(File file) {
		if (file.isFile()) {
			FileUtils.deleteFile(file);
			return;
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				FileUtils.deleteFile(file);
				return;
			}
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
			FileUtils.deleteFile(file);
		} else {
			return;
		}
	}

	/**
	 * 清理任务
	 * 
	 * @param id
	 * @param alsRecord
	 */
	private void clearTask(String id, boolean alsRecord) {
		Logger.log("clearTask()");
		// Delete from both lists
		DownloadParams task = queue.findTask(id);
		Logger.logVerbose("task——>" + task);
		// A task the queue no longer knows is left alone, including its file and database row.
		if (task == null) {
			Logger.log("task不存在!返回");
			return;
		}
		queue.removeTask(id);
		if (alsRecord) {
			
			Logger.logVerbose("mDownloadQueue.isTaskExist(id)->"+queue.findTask(id));
			// delete the temp
			File temp = new File(task.getFileEntity().targetFolder, task.getFileEntity().name + ".tmp");
			Logger.log("删除temp文件");
			if (temp.exists()) {
				deleteFile(temp);
			}
		} else {
			File apks = new File(task.getFileEntity().targetFolder, task.getFileEntity().name + task.getFileEntity().extension);
			Logger.log("删除apk文件");
			if (apks.exists()) {
				deleteFile(apks);
			}
		}
		DownloadService.this.database.deleteById(id);
	}

	/**
	 * 删除主题之前的文件记录
	 * 
	 * @param fileEntity
	 */
	private void removeThemeRecord(FileEntity fileEntity) {
		// Only THEME entities lose their row here; other types keep it until clearTask deletes it
		// by id.
		if (fileEntity != null) {
			switch (fileEntity.downType) {
			case THEME:
				Logger.log("删除主题文件下载记录:" + fileEntity.id);
				DownloadService.this.database.deleteById(fileEntity.id);
				break;
			}
		}
	}

	/**
	 * 暂停所有任务
	 */
	public void pauseAllTasks() {
		Logger.log(" pauseAllTasks()");
		isPaused = true;
		Log.e("hh", "pauseAllTasks().mDownloadQueue->" + queue);
		try {

			// 等待中的任务
			ArrayList<DownloadParams> lists = new ArrayList<DownloadParams>(queue.getWaitingQueue());
			Logger.log("等待中的任务有list.size->" + lists.size());
			Logger.log("下载中的任务有list.size->" + queue.getDownloadingQueue().size());
			lists.addAll(queue.getDownloadingQueue());
			Logger.log("加上等待的共有的list.size->" + lists.size());
			if (lists.size() > 0) {
				// 把所有的任务记录
				for (int i = 0; i < lists.size(); i++) {
					DownloadParams task = lists.get(i);
					FileEntity entity = task.getFileEntity();
					DownloadCallback callback = task.getCallback();
					entity.fileState = FileState.STATE_PAUSE;
					if (entity.downType == DownType.AD_BROADCAST) {
						// 发送详细参数便于接收端处理
						Context context = getApplicationContext();
						StateBroadcaster.sendStateBroadcast(context, null, entity);
					} else {
						// 如果是其它情况，回调通知
						callback.onPause();
					}

					queue.addToQueue(task, pausedTasks);
					// Only waiting tasks are removed here; downloading tasks keep running until
					// their threads act on the pause flag.
					if (queue.findWaiting(entity.id) != null) {
						queue.removeWaiting(task);
					}
					database.saveOrUpdate(entity);
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 继续所有任务
	 */
	public void resumeAllTasks() {
		Logger.log(" resumeAllTasks()");
		isPaused = false;
		// 把所有暂停的任务记录
		ArrayList<DownloadParams> lists = new ArrayList<DownloadParams>(queue.getPausedQueue());
		Logger.log(" resumeAllTasks().lists->" + lists);
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				DownloadParams task = lists.get(i);
				FileEntity entity = task.getFileEntity();
				saveEntity(entity);
				// Capacity is checked for each task, so once the queue is full the remaining tasks
				// become pending in the waiting list.
				if (queue.canStartDownload()) {
					Logger.log(" resumeAllTasks().mDownloadQueue.canDownload()->" + queue.canStartDownload());
					entity.fileState = FileState.STATE_DOWNLOADING;
					queue.addToQueue(task, downloadingTasks);
					startDownload(task);
				} else {
					entity.fileState = FileState.STATE_PENDING;
					queue.addToQueue(task, waitingTasks);
				}
				database.saveOrUpdate(entity);
				queue.removePaused(task);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("onBind");
		return binder;
	}

	/**
	 * Both receiver registrations use the same BroadcastManager instance.
	 */
	@Override
    public void onCreate() {
        super.onCreate();
        Logger.log("service onCreate()");
        if (queue == null) {
        	queue = TaskQueueManager.getInstance();
		}
        if (database == null) {
			database = new FileDao(getApplicationContext());
		}
        
        /**
         * 注册静默安装监听
         */
        if (broadcastReceiver==null) {
        	broadcastReceiver = new BroadcastManager();
		}
        // The package filter needs the "package" data scheme to match install and replace intents.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(broadcastReceiver, filter);
        
        /**
         * 注册网络广播
         */
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Logger.log("注册网络广播");
        registerReceiver(broadcastReceiver, networkFilter);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Uses the default start behaviour; the service is driven through its binder.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("Service onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		if (broadcastReceiver!=null) {
			// One unregisterReceiver call removes both registrations of this receiver.
			unregisterReceiver(broadcastReceiver);
		}
		Logger.log("Service onDestroy");
		
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Keeps the default behaviour, so tasks are not touched when the app's task is removed.
		super.onTaskRemoved(rootIntent);
	}

}

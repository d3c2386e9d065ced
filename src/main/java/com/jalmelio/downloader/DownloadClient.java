/*
 * Singleton front end that callers use to start, pause, resume, cancel or re-attach callbacks to
 * downloads run by a bound IService. init must run first, because it sets the shared appContext,
 * DownloadStarter and FileDao. Each request stores its action in pendingAction, together with
 * fileId or the entity and callback. If the service is bound, the request calls it at once;
 * otherwise it starts and binds DownloadService and returns. When the connection arrives,
 * onServiceConnected posts pendingAction to the main-thread handler, which replays it from the
 * stored fields, so only the latest request made while unbound is carried out.
 */
package com.jalmelio.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.db.FileDao;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.util.NetworkUtils;
import com.jalmelio.downloader.util.StateBroadcaster;
import com.jalmelio.downloader.control.DownloadStarter;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;

import java.util.List;

/**
 * 下载接口类
 */
public class DownloadClient {
	private static DownloadClient			instance;				//实例对象
	private static DownloadStarter	taskController;	//任务控制类对象
	public static Context					appContext;				//上下文
	private static FileDao					fileDao;				//数据访问层

	private FileEntity								mFileParam;				//文件实体类参数
	/**
	 * Single slot for the request to replay after binding; each public call overwrites it, so of
	 * two calls made before the connection arrives only the second runs.
	 */
	private int									pendingAction		= ACTION_DOWNLOAD; //延后执行的动作
	private DownloadCallback					mCallback;			//回调
	/**
	 * Static and set only by serviceConnection; null means not yet bound or disconnected, and
	 * every request checks it before calling the service directly.
	 */
	public static IService			service;				//服务
	private String								fileId;					//文件ID
	private static final int					ACTION_DOWNLOAD		= 1001;	//下载
	private static final int					ACTION_PAUSE		= 1002;	//暂停
	private static final int					ACTION_CANCEL		= 1003;	//取消
	private static final int					ACTION_RESUME		= 1004;	//恢复下载
	private static final int					ACTION_UPDATE		= 1005;	//更新下载
	private static final int					ACTION_PAUSEALL		= 1006;	//暂停所有任务
	private static final int					ACTION_RESUMEALL	= 1007;	//继续所有任务

	/**
	 * 获取DownloadClient实例
	 * 
	 * @return
	 */
	public static DownloadClient getInstance() {
		// Lazy creation with a second check inside the class lock, so threads racing on the first
		// call still share one instance.
		if (instance == null) {
			synchronized (DownloadClient.class) {
				if (instance == null) {
					instance = new DownloadClient();
				}
			}
		}

		return instance;
	}

	/**
	 * 初始化DownloadClient
	 * 
	 * @param context
	 *            应用上下文
	 * @param debug
	 *            是否调试模式
	 */

	public static void init(Context context, boolean debug) {
		// Safe to call more than once in the sense that the context is replaced each time, while
		// the starter and DAO are created only on the first call.
		appContext = context;
		if (taskController == null) {
			taskController = new DownloadStarter();
		}
		
		if(fileDao ==null){
			fileDao = new FileDao(context);
		}

		Logger.enabled = debug;

		instance = getInstance();
	}

	/**
	 * Links the asynchronous bind back to the request that triggered it; the disconnect handler
	 * clears service so the next request binds again.
	 */
	public ServiceConnection			serviceConnection	= new ServiceConnection() {

																@Override
																public void onServiceDisconnected(ComponentName name) {
																	service = null;
																	Logger.debug("onServiceDisconnected");
																}

																@Override
																public void onServiceConnected(ComponentName name, IBinder iservice) {
																	Logger.debug("onServiceConnected");
																	service = IService.Stub.asInterface(iservice);
																	if (service != null) {
																		Logger.debug("连上以后mService->" + service);
																		
																		// The replay goes through the handler so it runs on
																		// the main looper, using whatever fileId, mCallback
																		// and mFileParam the latest request left behind.
																		Message msg = Message.obtain();
																		msg.what = pendingAction;
																		handler.sendMessage(msg);
																	}
																
																}
															};

	/**
	 * 绑定服务
	 */
	private void bindDownloadService() {
		// 启动下载服务
		Intent i = new Intent(appContext, DownloadService.class);
		// Starting the service as well as binding keeps it running apart from this binding, while
		// bindService with BIND_AUTO_CREATE delivers the IBinder to serviceConnection.
		appContext.startService(i);

		// 绑定服务,获取Iservice
		appContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private Handler	handler	= new Handler(Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// A message that arrives after a disconnect is dropped, not
									// retried.
									if (service == null) {
										return;
									}
									try {
										// ACTION_DOWNLOAD goes through the same parameter check as
										// a direct download; the other cases pass the stored
										// fileId and mCallback to the service, and any exception
										// is only printed.
										switch (msg.what) {
											case ACTION_DOWNLOAD:
												checkAndDoDownload();
												break;

											case ACTION_PAUSE:
												service.pauseDownload(fileId);
												break;

											case ACTION_UPDATE:
												service.updateCallback(fileId, mCallback);
												break;

											case ACTION_PAUSEALL:
												service.pauseAll();
												break;

											case ACTION_RESUMEALL:
												service.resumeAll();
												break;

											case ACTION_CANCEL:
												service.cancelDownload(fileId);
												break;
											case ACTION_RESUME:
												service.resumeDownload(fileId, mCallback);
												break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};

	/**
	 * 检查参数，并进行下载
	 */
	private void checkAndDoDownload() {
		// DownloadStarter.start checks mFileParam and returns "success", "文件已存在" or an error text.
		// Only on success, and only while a callback is held, is the callback shown the entity and
		// the service told to start. An existing file ends silently; any other result marks the
		// entity failed and is reported by broadcast for AD_BROADCAST downloads, or through onFail
		// otherwise.
		try {
			Logger.debug("checkAndDoDownload.callback->" + mCallback);
			String result = taskController.start(mFileParam, mCallback, appContext);
			Logger.debug("参数检查结果：" + result);
			if ("success".equals(result)) {
				//如果参数检查成功
				Logger.debug("参数检查结果mCallback：" + mCallback);
				if (mCallback != null) {
					mCallback.onItemChanged(mFileParam);
					service.startDownload(mFileParam, mCallback);
				}
			} else if ("文件已存在".equals(result)) {
				// 如果是文件已存在的错误，跳过提示步骤
			} else { // 如果是下载前的错误
				mFileParam.fileState = FileState.STATE_FAIL;
				if (mFileParam.downType == DownType.AD_BROADCAST) {
					// 如果是广播下载，则发出广播消息
					StateBroadcaster.sendStateBroadcast(appContext, result, mFileParam);
				} else {
					mCallback.onFail(result);
				}

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param fileId
	 *            文件Id
	 */
	public String pauseDownload(String fileId) {
		// Offline the request is refused before anything is stored, so no action is queued for
		// replay.
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			return "无网络";
		}

		Logger.debug("发起暂停请求:" + fileId);
		// 赋值延后执行的动作
		pendingAction = ACTION_PAUSE;

		// Stored before the empty check, so even a rejected id replaces the one the handler would
		// use.
		this.fileId = fileId;
		try {
			if (TextUtils.isEmpty(fileId)) {
				return "文件ID为空";
			} else {
				if (service != null) {
					// 调用接口里的方法
					Logger.debug("Service已连接");
					return service.pauseDownload(fileId);
				} else {
					// 未连接上Service,重新绑定
					Logger.debug("Service未连接");
					bindDownloadService();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Returned both after a bind is started and after a RemoteException, so it does not mean
		// the pause happened; the service's own result is returned only when already bound.
		return "success";
	}

	/**
	 * 更新下载任务
	 * 
	 * @param fileId
	 *            文件Id
	 * @param callback
	 *            回调
	 */
	public String updateDownload(String fileId, DownloadCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			return "无网络";
		}

		// 赋值延后执行的动作
		pendingAction = ACTION_UPDATE;

		if (TextUtils.isEmpty(fileId)) {
			return "文件ID为空";
		} else if (callback == null) {
			return "要更新的Callback为空";
		}

		// Saved for the handler, which passes the same id and callback to updateCallback once
		// bound.
		this.fileId = fileId;
		this.mCallback = callback;
		try {
			if (service != null) {
				return service.updateCallback(fileId, callback);
			} else {
				bindDownloadService();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return "success";
	}

	/**
	 * 开始下载逻辑
	 * 
	 * @param fileEntity
	 *            文件信息
	 * @param callback
	 *            回调,为空时使用空实现
	 */
	public void download(FileEntity fileEntity, DownloadCallback callback) throws RemoteException {
		// A null callback is replaced with a Stub whose methods do nothing, so checkAndDoDownload
		// has a callback to start the service with.
		if (callback == null) {
			callback = new DownloadCallback.Stub() {

				@Override
				public void onPending() {
				}

				@Override
				public void onProgress(long downloadSize, long totalSize) {

				}

				@Override
				public void onItemChanged(FileEntity fileParam) {
				}

				@Override
				public void onFail(String errorReason) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onPause() {
				}

				@Override
				public void onSuccess() {
				}

				@Override
				public void onCancel() {
				}
			};
		}
		// Unlike the other requests, download does no network check of its own and returns no
		// status; results reach the caller through the callback or a broadcast.
		pendingAction = ACTION_DOWNLOAD;

		// 保存文件信息
		mFileParam = fileEntity;

		this.mCallback = callback;
		Logger.debug("mCallback->" + mCallback);

		if (service == null) {
			Logger.debug("client.mService==null,需要initService");
			// 如果没有绑定服务,则进行绑定
			bindDownloadService();
		} else {
			checkAndDoDownload();
		}
	}

	/**
	 * 根据下载类型停止下载任务
	 * 
	 * @param downType
	 */
	public void removeTasksByType(DownType downType) {
		Logger.debug("removeTaskByDownType()");
		// Finds every stored entity whose down_type column equals downType; a null list from a
		// failed query or an empty list does nothing.
		List<FileEntity> lists = fileDao.queryByColumn("down_type", downType);
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				FileEntity fileParam = lists.get(i);
				
				if(fileParam==null){
					continue;
				}
				
				// Entries without an id are skipped. A row is deleted only when cancelDownload
				// reports "success", which it also does when it has just started a bind; offline
				// the rows stay.
				if(TextUtils.isEmpty(fileParam.id)){
					continue;
				}

				// 取消下载任务
				if ("success".equals(cancelDownload(fileParam.id))) {
					// 从数据库移除记录
					fileDao.deleteById(fileParam.id);
				}
			}
		}
	}

	/**
	 * 取消下载任务
	 * 
	 * @param fileId
	 *            文件Id
	 */
	public String cancelDownload(String fileId) {
		Logger.debug("cancelDownload()");

		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			return "无网络";
		}

		// ACTION_CANCEL makes the handler call cancelDownload, which matches the direct call below.
		pendingAction = ACTION_CANCEL;

		this.fileId = fileId;
		try {
			if (TextUtils.isEmpty(fileId)) {
				return "文件ID为空";
			} else {
				if (service != null) {
					return service.cancelDownload(fileId);
				} else {
					bindDownloadService();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "success";
	}

	/**
	 * 续传下载
	 * 
	 * @param fileId
	 *            文件Id
	 * @param callback
	 *            回调
	 */
	public String resumeDownload(String fileId, DownloadCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			return "无网络";
		}

		Logger.debug("发起继续下载请求");

		// The callback is stored even if null and is passed unchanged to resumeDownload by the
		// handler after binding.
		pendingAction = ACTION_RESUME;

		this.fileId = fileId;
		this.mCallback = callback;

		try {
			if (TextUtils.isEmpty(fileId)) {
				return "文件ID为空";
			} else {
				if (service != null) {
					return service.resumeDownload(fileId, callback);
				} else {
					bindDownloadService();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "success";
	}

	/**
	 * Has no network check and no id; when unbound, pausing all tasks is replayed by the handler
	 * after binding.
	 */
	public void pauseAll() {
		pendingAction = ACTION_PAUSEALL;
		try {
			if (service == null) {
				bindDownloadService();
			} else {
				service.pauseAll();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stored record through FileDao without the service; an empty id or a missing row
	 * gives null.
	 */
	public FileEntity getFileEntity(String fileId) {
		FileEntity param = null;
		if (!TextUtils.isEmpty(fileId)) {
			 param = fileDao.getById(fileId);
		}
		return param;
	}

	/**
	 * This runs the service's resumeAll, and only when the network is available. Offline it does
	 * nothing.
	 */
	public void resumeAll() {
		if (NetworkUtils.isNetworkAvailable(appContext)) {
			// pendingAction changes only when online, so an offline call leaves any earlier
			// pending action in place.
			pendingAction = ACTION_RESUMEALL;
			try {
				if (service == null) {
					bindDownloadService();
				} else {
					service.resumeAll();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}

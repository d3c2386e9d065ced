/*
 * Downloads one file over HTTP into a temporary ".tmp" file in the entity's target folder,
 * resuming from whatever bytes are already cached. When the download finishes it renames the file
 * to its final name. start() runs download() on a new thread, and download() streams chunks while
 * reporting progress to the callback, a broadcast or a notification. At the end, and on each
 * handled error, download() sets entity.fileState and then calls dispatchCallback() and
 * notifyService(). dispatchCallback() tells the listener, posts a notification event and saves the
 * entity through FileDao. notifyService() hands the entity to the owning Handler. The entity is
 * shared with outside code, which can stop the transfer by changing fileState away from
 * STATE_DOWNLOADING.
 */
package com.jalmelio.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.downloader.db.FileDao;
import com.jalmelio.downloader.util.FileNameParser;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.util.NetworkUtils;
import com.jalmelio.downloader.util.StateBroadcaster;
import com.jalmelio.downloader.control.NotificationHelper;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.DownloadParams;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.Method;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.sdk.statistics.Statistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载任务：执行下载，并把下载结果分发给回调、通知栏和服务
 */
public class DownloadTask {
    public FileEntity entity;
    public DownloadCallback callback;
    private Context context;
    private Handler handler;
    /**
     * Reported to the listener on STATE_FAIL and in the default branch. The exception handler in
     * download() overwrites it with the exception text, and a deleted cache file replaces it with
     * its own message.
     */
    private String errorMessage = "下载失败，出现未知错误";
    private FileDao fileDao;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private NotificationHelper notificationHelper;
    private DownloadParams param;

    public DownloadTask(Handler handler, DownloadParams param, Context context) {
        this.param = param;
        this.entity = param.getEntity();
        this.callback = param.getCallback();
        this.handler = handler;
        this.context = context;

        // Both fields start out null, so these checks always create fresh helpers for each task.
        if (fileDao == null) {
            fileDao = new FileDao(context);
        }

        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(context);
        }
    }

    /**
     * 准备下载文件，返回本地已缓存的长度
     *
     * @param file
     * @return
     * @throws IOException
     */
    private long prepareFile(File file) throws IOException {
        // Returns 0 when the file is null or was just created, and otherwise its current length.
        // That length becomes the resume offset in the Range header and the seek position.
        long total = 0;
        if (file != null) {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                total = file.length();
            }
        }
        return total;
    }

    /**
     * 文件下载完成后改名
     *
     * @param file
     * @param entity
     */
    private File renameDownloadFile(File file, FileEntity entity) {
        // The final name is name + "." + extension in targetFolder, checked by requireFileName.
        // The result of renameTo is ignored, so the returned File may not exist if the rename
        // failed.
        File renamed = new File(entity.targetFolder, requireFileName(entity.name + "." + entity.extension));
        file.renameTo(renamed);
        return renamed;
    }

    /**
     * 将异常写入到本地进行保存
     *
     * @param ex
     * @return 日志文件名
     */
    private String saveExceptionLog(Exception ex) {
        // Builds a timestamp line followed by the stack trace of ex and then of each cause in
        // turn. If building the text fails, the partial text is saved with a marker line and the
        // method returns null.
        StringBuffer sb = new StringBuffer();
        String path = null;

        try {
            sb.append("\r\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
            StringWriter buffer = new StringWriter();
            PrintWriter pw = new PrintWriter(buffer);
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();

            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }

            pw.flush();
            pw.close();

            sb.append(buffer.toString());
            path = saveCrashLog(sb.toString());
        } catch (Exception e) {
            Log.e("ZGP", "an error occured while writing file...", e);
            sb.append("an error occured while writing file...\r\n");
            saveCrashLog(sb.toString());
        }

        return path;
    }

    /**
     * 追加写入当天的崩溃日志文件，返回文件名
     */
    private String saveCrashLog(String error) {
        String fileName = null;
        // path and fileName are joined without a separator, so logDir must end with one. Entries
        // are appended to a single file per day, for example crash-2024-05-01.log.
        String path = StoragePaths.logDir;

        try {
            fileName = "crash-" + dateFormat.format(new Date()) + ".log";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(path + fileName, true);
            fos.write(error.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // fileName is set before any I/O, so it is returned even when the write failed.
        return fileName;
    }

    /**
     * Asks for bytes from localSize onward, so a 300-byte cache requests "bytes=300-". Identity
     * encoding keeps contentLength equal to the raw bytes written to disk. Returns null when the
     * entity has no URL.
     */
    private Request buildRequest(long localSize, Method method) {
        Request request = null;

        if (entity.url != null) {
            switch (method) {
                case GET:
                    request = new Request.Builder()
                            .url(entity.url)
                            .header("RANGE", "bytes=" + localSize + "-")
                            .header("Accept-Encoding", "identity")
                            .build();
                    break;

                case POST:
                    request = new Request.Builder()
                            .url(entity.url)
                            .header("RANGE", "bytes=" + localSize + "-")
                            .header("Accept-Encoding", "identity")
                            .post(null)
                            .build();
                    break;
            }
        }

        return request;
    }

    /**
     * 上报下载失败统计
     */
    private void reportFailure(String eventName, String statusSummary) {
        // LinkedHashMap keeps the keys in insertion order. Each handled download type adds a
        // type-specific key, and every event also carries the generic fail_info and fail_url.
        if (entity != null) {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

            switch (entity.downType) {
                case THEME:
                    map.put("fail_info_theme", statusSummary);
                    break;

                case PLUGIN:
                    map.put("fail_info_plugin", statusSummary);
                    break;

                case AD:
                    map.put("fail_info_ad", statusSummary);
                    break;

                case AD_BROADCAST:
                    map.put("fail_info_ad_broadcast", statusSummary);
                    break;

                case OTHER:
                    map.put("fail_info_other", statusSummary);
                    break;
            }

            map.put("fail_info", statusSummary);
            map.put("fail_url", entity.url);
            Statistics.onEvent(eventName, map);
        }
    }

    /**
     * 执行下载
     */
    private void download() throws RemoteException {
        // The whole transfer runs under the task's monitor. Recursive retries re-enter it, because
        // Java monitors are reentrant.
        synchronized (this) {
            Logger.debug("开启线程准备下载：");
            if (callback != null) {
                callback.onStart();
            }
            InputStream is = null;
            RandomAccessFile raf = null;
            OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(true);
            builder = builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = builder.retryOnConnectionFailure(true).build();
            try {
                //文件本地路径
                Logger.debug("文件路径:" + entity.targetFolder + entity.name + ".tmp");
                // An invalid name makes requireFileName throw, which the catch below handles as a
                // download failure.
                File file = openLocalFile(entity.targetFolder, entity.name + ".tmp");
                long localSize = prepareFile(file);
                Logger.debug("本地缓存文件大小:" + localSize);
                Request request = buildRequest(localSize, Method.GET);
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                Response response = null;
                ResponseBody body = null;
                response = client.newCall(request).execute();
                body = response.body();
                Logger.debug("body" + body);
                Logger.debug("状态码：" + response.code());
                // A non-2xx status is turned into an IOException so that it follows the same error
                // path as network failures.
                if (!response.isSuccessful()) {
                    throw new IOException("状态码：" + response.code());
                }
                Logger.debug("文件类型：" + body.contentType());
                long length = body.contentLength();
                is = body.byteStream();
                // Only broadcast downloads take their extension from the response Content-Type,
                // and an empty result keeps the existing extension.
                if (entity.downType == DownType.AD_BROADCAST && body.contentType() != null) {
                    String exetName = FileNameParser.getExtension(body.contentType().toString());
                    if (!TextUtils.isEmpty(exetName)) {
                        entity.extension = exetName;
                        Logger.info("exet->" + entity.extension);
                    }
                }
                //文件大小
                if (entity.totalSize == 0) {
                    entity.totalSize = file.length() + length;
                }
                Logger.debug("文件总大小------>" + entity.totalSize);
                raf = new RandomAccessFile(file, "rw");
                Logger.debug("raf------>" + raf);
                // Writing starts at the end of the cached bytes, which appends the resumed data.
                raf.seek(localSize);
                // Integer division, so this is 0 unless the cache already holds totalSize bytes.
                // It later holds the last notified percentage.
                long count = localSize / entity.totalSize;
                Logger.debug("count------>" + count);
                long lastNotifyTime = System.currentTimeMillis();

                Logger.debug("进来没------>" + entity.fileState);

                while ((len = is.read(buffer)) != -1) {
                    // Leaves the loop as soon as outside code moves fileState off
                    // STATE_DOWNLOADING, for example to pause or cancel. The state it was set to
                    // is left unchanged afterward.
                    if (!(FileState.STATE_DOWNLOADING.equals(entity.fileState)) || len == 0) {
                        break;
                    }

                    //文件不存在时，下载失败
                    if (!file.exists()) {
                        entity.fileState = FileState.STATE_FAIL;
                        errorMessage = "缓存文件不存在，下载失败";
                        break;
                    }

                    raf.write(buffer, 0, len);
                    entity.downloadSize = raf.length();
                    // The callback is re-read from param on every chunk, so a listener swapped in
                    // during the transfer still gets progress.
                    callback = param.getCallback();
                    if (callback != null) {
                        callback.onProgress(raf.length(), entity.totalSize);
                    }
                    long time = System.currentTimeMillis();

                    // Progress is throttled: the percentage must pass count and at least 500 ms
                    // must have passed. count and lastNotifyTime are only updated for PROGRESS
                    // notifications. For other types, once half a second has passed since the
                    // start, every chunk whose percentage is above count goes through.
                    if (((entity.downloadSize * 100L / entity.totalSize) > count) && (time - lastNotifyTime >= 500)) {
                        if (entity.downType != DownType.AD_BROADCAST) {
                            if (callback != null) {
                                callback.onProgress(raf.length(), entity.totalSize);
                            }
                        } else {
                            entity.fileState = FileState.STATE_DOWNLOADING;
                            Intent intent = new Intent();
                            // This percentage is computed against the response length alone, not
                            // against totalSize.
                            intent.putExtra("filedownloadprogress", ((raf.length() * 100) / length));
                            intent.setAction("com.jalmelio.http.download.task.state");
                            intent.putExtra("itemdata", entity);
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        }

                        if (NotificationType.PROGRESS.equals(entity.notificationType)) {
                            count = entity.downloadSize * 100L / entity.totalSize;
                            notificationHelper.showNotification(entity);
                            lastNotifyTime = time;
                        }
                    }
                }

                Logger.debug("下载被中止：");
                // PHOTO downloads that ended the loop still in the downloading state count as
                // successful whatever their size.
                if (entity.downType == DownType.PHOTO && entity.fileState == FileState.STATE_DOWNLOADING) {
                    renameDownloadFile(file, entity);
                    entity.fileState = FileState.STATE_SUCCESS;
                }

                // Reaching the full size is what marks success. Any other stop that is still in
                // the downloading state becomes a failure, while pause or cancel set from outside
                // are left as they are.
                if (entity.totalSize == entity.downloadSize) {
                    Logger.debug("文件下载成功，mEntity.downloadSize->：" + entity.downloadSize);
                    Logger.debug("file->" + file);
                    // The rename to the final name happens inside this log argument, so removing
                    // the log call would also remove the rename.
                    Logger.debug("file1->" + renameDownloadFile(file, entity));
                    entity.fileState = FileState.STATE_SUCCESS;
                } else if (entity.fileState == FileState.STATE_DOWNLOADING) {
                    entity.fileState = FileState.STATE_FAIL;
                }

                dispatchCallback();
                notifyService();
            } catch (Exception e) {
                Logger.debug("异常:" + e.toString());
                errorMessage = e.toString();
                // Waits 800 ms before classifying the error, for example so that the network check
                // below sees the connection state after a drop.
                SystemClock.sleep(800);
                reportFailure("DownloadSDK_Down_Normal_Fail_ZGP", e.toString());
                saveExceptionLog(e);

                if (!TextUtils.isEmpty(e.toString())) {
                    // Out-of-space errors are reported as failures here, but there is no return.
                    // The checks below still run and can dispatch a second state.
                    if (e.toString().contains("ENOSPC")) {
                        entity.fileState = FileState.STATE_FAIL;
                        Logger.debug("存储空间不够异常");
                        dispatchCallback();
                        notifyService();
                    }
                }

                // With no connection the task is paused rather than failed, so a later run can
                // resume from the cached bytes.
                if (!NetworkUtils.isNetworkAvailable(context)) { //无网络，则退出
                    Logger.debug("无网络异常");
                    entity.fileState = FileState.STATE_PAUSE;
                    dispatchCallback();
                    notifyService();
                    return;
                }

                if (!TextUtils.isEmpty(e.toString())) {
                    // The task is cancelled and only the service is told. No callback or
                    // notification is sent, since DeadObjectException means the binder peer is
                    // gone.
                    if (e.toString().contains("DeadObjectException")) {
                        Logger.debug("出现DeadObjectException异常");
                        entity.fileState = FileState.STATE_CANCEL;
                        notifyService();
                        return;
                    }
                }

                // Theme downloads retry through retryUrl. A first failure switches to retryUrl,
                // one ending in "&incr=2" is rewritten to "&incr=3", and a failure at "&incr=3" is
                // final. Each retry calls download() again and resumes from the cached file.
                if (DownType.THEME.equals(entity.downType)) {
                    if (entity.url.endsWith("&incr=2") || entity.url.endsWith("&incr=3")) {
                        if (entity.url.endsWith("&incr=2")) {
                            Log.e("ZGP", "mEntity.url2:" + entity.url);
                            entity.url = entity.retryUrl.replaceAll("&incr=2", "&incr=3");
                            download();
                            return;
                        } else if (entity.url.endsWith("&incr=3")) {
                            Log.e("ZGP", "mEntity.url3:" + entity.url);
                            reportFailure("DownloadSDK_Down_Final_Fail_ZGP", e.toString());
                            entity.fileState = FileState.STATE_FAIL;

                            if (callback != null) {
                                // On the final theme failure, execution falls through to the
                                // generic failure below, so the callback also gets onFail with
                                // errorMessage.
                                callback.onFail("网络不稳定，请稍后再来下载~");
                            }
                        }
                    } else {
                        Log.e("ZGP", "mEntity.url1:" + entity.url);
                        entity.url = entity.retryUrl;
                        download();
                        return;
                    }
                }

                Logger.debug("下载有异常么：" + e.toString());
                entity.fileState = FileState.STATE_FAIL;

                dispatchCallback();
                notifyService();
            } finally {
                // Closing the body stream releases the response, and closing raf flushes the cache
                // file. Errors on close are only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Logger.debug(e.toString());
                    }

                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        Logger.debug(e.toString());
                    }
                }
            }
        }
    }

    private void ensureDirectory(String dir) {
        try {
            File path = new File(dir);
            if (!path.exists()) {
                // mkdir creates a single level, so the parent of the target folder must already
                // exist. Any failure is swallowed, and a missing folder then shows up as an I/O
                // error in download().
                path.mkdir();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the path by plain concatenation, so folder must end with a separator. The return
     * value of requireFileName is unused because only its check matters here.
     */
    private File openLocalFile(String folder, String fileFull) {
        File file = null;
        requireFileName(fileFull);
        ensureDirectory(folder);

        try {
            file = new File(folder + fileFull);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * 文件名只能是目标目录下的单级名称
     */
    private static String requireFileName(String fileName) {
        // Rejects null, any name containing '/' or the platform separator, and the names "." and
        // "..". This keeps both the temporary file and the renamed file directly inside the target
        // folder.
        if (fileName == null || fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0
                || ".".equals(fileName) || "..".equals(fileName)) {
            throw new IllegalArgumentException("invalid file name: " + fileName);
        }
        return fileName;
    }

    private void dispatchCallback() throws RemoteException {
        Logger.debug("dealCallback():" + entity.fileState);
        callback = param.getCallback();

        // Broadcast downloads report through StateBroadcaster, and every other type uses the
        // callback. Only failures carry errorMessage.
        switch (entity.fileState) {
            case STATE_CANCEL:
                if (entity.downType == DownType.AD_BROADCAST) {//下载广播实体
                    StateBroadcaster.sendStateBroadcast(context, null, entity);
                } else {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
                notificationHelper.notifyEvent(entity, "取消下载");
                break;

            case STATE_PAUSE:
                if (entity.downType == DownType.AD_BROADCAST) {//下载广播实体
                    StateBroadcaster.sendStateBroadcast(context, null, entity);
                } else {
                    if (callback != null) {
                        callback.onPause();
                    }
                }
                notificationHelper.notifyEvent(entity, "下载暂停");
                break;

            case STATE_FAIL:
                Logger.debug("STATE_FAIL:");
                if (entity.downType == DownType.AD_BROADCAST) {//下载广播实体
                    StateBroadcaster.sendStateBroadcast(context, errorMessage, entity);
                } else {
                    if (callback != null) {
                        callback.onFail(errorMessage);
                    }
                }
                notificationHelper.notifyEvent(entity, "下载失败");
                break;

            case STATE_SUCCESS:
                if (entity.downType == DownType.AD_BROADCAST) {//下载广播实体
                    StateBroadcaster.sendStateBroadcast(context, null, entity);
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
                notificationHelper.notifyEvent(entity, "下载完成");
                break;

            // Any other state, such as one still marked as downloading, is reported as a failure
            // but posts no notification event.
            default:
                Logger.debug("default:");
                if (entity.downType == DownType.AD_BROADCAST) {//下载广播实体
                    StateBroadcaster.sendStateBroadcast(context, errorMessage, entity);
                } else {
                    if (callback != null) {
                        callback.onFail(errorMessage);
                    }
                }
                break;

        }
        // The entity is saved after every dispatch, so the stored state matches what the listener
        // was told.
        fileDao.saveOrUpdate(entity);
    }

    private void notifyService() {
        Logger.debug("notifyService()");
        if (handler != null) {
            Message msg = Message.obtain();
            // The Handler owner sees 5001 as a state change for the entity carried in obj.
            msg.what = 5001;
            msg.obj = entity;
            handler.sendMessage(msg);
        }
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This lock is on the Runnable instance, not on the task. Repeated start()
                    // calls are serialized by the synchronized block inside download().
                    synchronized (this) {
                        download();
                    }
                } catch (Exception e) {
                    // Exceptions thrown out of download(), including RemoteException from the
                    // callback, are only printed, and the thread then ends.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}

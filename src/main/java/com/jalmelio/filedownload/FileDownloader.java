/*
 * download is cold: each subscription creates a fresh BehaviorSubject for the URL and stores it in
 * the shared events map, replacing any earlier one for that URL. It then schedules fetch on the io
 * scheduler and emits the URL. fetch streams the body into a ".tmp" file beside the target and
 * pushes STARTED events as whole percents change. On success it renames the file, and it ends with
 * COMPLETED or FAILED followed by onComplete. receiveStatus only looks up the stored subject, so
 * it needs download to have been subscribed to first.
 */
package com.jalmelio.filedownload;

import android.content.Context;

import com.jalmelio.filedownload.core.DownloadLock;
import com.jalmelio.filedownload.entity.DownloadEvent;
import com.jalmelio.filedownload.entity.DownloadStatus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file in the background and reports its progress, per URL, as a stream of
 * DownloadEvents on the main thread. The stream keeps its latest event for late subscribers and
 * ends after COMPLETED or FAILED.
 */
public class FileDownloader {

    /**
     * volatile lets the unsynchronized first check see a fully built instance.
     */
    private static volatile FileDownloader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, BehaviorSubject<DownloadEvent>> events = new ConcurrentHashMap<>();

    public static FileDownloader getInstance(Context context) {
        if (instance == null) {
            // The lock is taken only while instance is still null, and the second check stops two
            // threads that both saw null from each creating one.
            synchronized (DownloadLock.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the download into savePath/saveName and emits the URL once it has started. The file
     * appears under its name only when it is complete.
     */
    public Observable<Object> download(final String url, final String saveName, final String savePath) {
        // Nothing runs until subscription, and each subscription starts a separate fetch.
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                final BehaviorSubject<DownloadEvent> subject = BehaviorSubject.create();
                // The subject is stored before the fetch is scheduled and before the URL is
                // emitted, so a receiveStatus call made on receiving the URL finds it.
                events.put(url, subject);
                Schedulers.io().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        fetch(url, new File(savePath, saveName), subject);
                    }
                });
                return url;
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The events of the latest download of url, beginning with its latest one; download(url, ...)
     * is subscribed to first.
     */
    public Observable<DownloadEvent> receiveStatus(String url) {
        return events.get(url).observeOn(AndroidSchedulers.mainThread());
    }

    private void fetch(String url, File target, BehaviorSubject<DownloadEvent> subject) {
        File temp = new File(target.getPath() + ".tmp");
        long done = 0;
        // -1 marks an unknown length, which getPercent turns into 0.
        long total = -1;
        subject.onNext(new DownloadEvent(DownloadEvent.STARTED, new DownloadStatus(done, total)));
        try {
            target.getParentFile().mkdirs();
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // contentLength is -1 when the server sends no length. The percent then stays 0,
                // so no progress events follow the initial STARTED.
                total = response.body().contentLength();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    int percent = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        DownloadStatus status = new DownloadStatus(done, total);
                        // An event is emitted only when the whole percent changes. For example,
                        // with a total of 100000, the first 8192-byte read gives 8.192, which
                        // truncates to 8 and is emitted, while reads that stay within 8 emit
                        // nothing. This caps progress events at about 100.
                        if ((int) status.getPercent() != percent) {
                            percent = (int) status.getPercent();
                            subject.onNext(new DownloadEvent(DownloadEvent.STARTED, status));
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // The target name appears only after a complete body has been written; renameTo
            // returning false counts as a failure.
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            subject.onNext(new DownloadEvent(DownloadEvent.COMPLETED, new DownloadStatus(done, total)));
        } catch (IOException | IllegalArgumentException e) {
            // Removes the partial file so a later attempt starts clean.
            temp.delete();
            subject.onNext(new DownloadEvent(DownloadEvent.FAILED, new DownloadStatus(done, total)));
        }
        subject.onComplete();
    }
}

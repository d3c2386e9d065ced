/*
 * Lists videos from the device's MediaStore as VideoBean lists for VideoListModel, or falls back
 * to VideoFileUtils when the flag is false. queryLocalVideos walks a cursor over all external
 * videos sorted by title, and toVideoBean maps each row. The MediaStore branch keeps only clips of
 * at least 1000 ms whose file exists. Both branches run on Schedulers.io() and deliver on the
 * Android main thread.
 */
package com.jalmelio.wallpaper.part.home.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.util.VideoFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreVideoModel implements VideoListModel {

    private VideoBean toVideoBean(Context context, Cursor cursor) {
        // getColumnIndexOrThrow throws if a column is missing. That exception lands in the catch
        // in queryLocalVideos.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        // Duration is read as an int and then widened to long.
        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

        VideoBean bean = new VideoBean();
        bean.isDownFinish = true;
        bean.resid = String.valueOf(id);
        bean.url = url;
        bean.size = size;
        bean.isLocal = true;
        // The bean's title comes from DISPLAY_NAME, the file's display name, not from TITLE.
        bean.title = displayName;
        bean.duration = duration;
        Log.v("mlog", "path = " + url);
        // The thumbnail name is the MD5 of the file path plus ".jpg" in the thumbnail directory,
        // so the same path always maps to the same thumbnail file.
        bean.localPreview = Constants.StoragePaths.thumbDir + Md5Utils.md5(url) + ".jpg";

        return bean;
    }

    /**
     * Returns every matching row in title order, or null if reading the cursor throws.
     */
    private ArrayList<VideoBean> queryLocalVideos(Context context) {
        ArrayList<VideoBean> list = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Video.Media.TITLE);

        try {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(toVideoBean(context, cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the normal and the exception path, so the cursor is closed either way.
            cursor.close();
        }
        return list;
    }

    @Override
    public Observable<List<VideoBean>> loadVideos(final Context context, boolean isLocal) {
        return isLocal ? Observable.just(context)
                .flatMap(new Function<Context, ObservableSource<VideoBean>>() {
                    @Override
                    public ObservableSource<VideoBean> apply(Context context) {
                        return Observable.fromIterable(queryLocalVideos(context));
                    }
                })
                .filter(new Predicate<VideoBean>() {
                    @Override
                    public boolean test(VideoBean videoBean) {
                        File f = new File(videoBean.url);
                        // MediaStore durations are in milliseconds, so this drops clips under one
                        // second. For example, a 800 ms clip is removed even if its file exists.
                        return videoBean.duration >= 1000 && f.exists();
                    }
                })
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                : Observable.just(context)
                .map(new Function<Context, List<VideoBean>>() {
                    @Override
                    public List<VideoBean> apply(Context context) {
                        return VideoFileUtils.getLocalVideos(context);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

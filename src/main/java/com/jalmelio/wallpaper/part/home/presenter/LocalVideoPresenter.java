/*
 * Lists local video files and creates their preview images. loadVideos passes the list from
 * FileVideoModel to the view, or reports an error. generatePreviews walks the adapter's items on
 * an IO thread and writes a JPEG thumbnail for each item whose preview file is missing or
 * unreadable. On the main thread it then tells the view which adapter position to refresh.
 */
package com.jalmelio.wallpaper.part.home.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.adapter.LocalVideoAdapter;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.fragment.ILocalVideoView;
import com.jalmelio.wallpaper.part.home.model.FileVideoModel;
import com.jalmelio.wallpaper.part.home.model.VideoListModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class LocalVideoPresenter {
    private VideoListModel model;
    private ILocalVideoView view;

    public LocalVideoPresenter(ILocalVideoView view) {
        this.view = view;
        this.model = new FileVideoModel();
    }

    /**
     * A preview counts as ready only if the file at localPreview exists and can be read; any other
     * state triggers regeneration.
     */
    private boolean isPreviewReady(VideoBean video) {
        File preview = new File(video.localPreview);
        return preview.exists() && preview.canRead();
    }

    /**
     * Decodes a frame from the video at url, scales it to width by height, and writes it as a JPEG
     * at quality 90 to localPreview. OPTIONS_RECYCLE_INPUT lets extractThumbnail release the first
     * bitmap, and the finally block releases the scaled one and closes the stream. Returns false
     * only when the write step throws.
     */
    private boolean createPreview(VideoBean video, int width, int height) {
        Bitmap createdThumbnail = ThumbnailUtils.createVideoThumbnail(video.url, MediaStore.Images.Thumbnails.MINI_KIND);
        Bitmap extractedThumbnail = ThumbnailUtils.extractThumbnail(createdThumbnail, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        File f = new File(video.localPreview);
        boolean res = true;
        FileOutputStream thumbnailOut = null;
        try {
            thumbnailOut = new FileOutputStream(f);
            extractedThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, thumbnailOut);
            thumbnailOut.flush();
        } catch (Exception e) {
            Log.e("ygl", "create thumbnail error :" + e.toString());
            e.printStackTrace();
            res = false;
        } finally {
            if (extractedThumbnail != null && !extractedThumbnail.isRecycled()) {
                extractedThumbnail.recycle();
            }
            WallpaperHelper.closeQuietly(thumbnailOut);
        }
        return res;
    }

    public void loadVideos(Context context, boolean refresh) {
        model.loadVideos(context, refresh).subscribe(new Consumer<List<VideoBean>>() {
            @Override
            public void accept(List<VideoBean> videos) {
                view.initData(videos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                view.initError();
            }
        });
    }

    public void generatePreviews(final LocalVideoAdapter adapter, final int width, final int height) {
        File thumbDir = new File(Constants.StoragePaths.thumbDir);
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }
        // Both filters run in order for each item. Ready previews are skipped before any decoding,
        // and a failed write drops the item so that no refresh is sent for it.
        Observable.fromIterable(adapter.getAllItem())
                .filter(new Predicate<VideoBean>() {
                    @Override
                    public boolean test(VideoBean video) {
                        return !isPreviewReady(video);
                    }
                })
                .filter(new Predicate<VideoBean>() {
                    @Override
                    public boolean test(VideoBean video) {
                        return createPreview(video, width, height);
                    }
                })
                .map(new Function<VideoBean, Integer>() {
                    @Override
                    public Integer apply(VideoBean video) {
                        // indexOf compares by equals and returns the first match, so the position
                        // is looked up on the adapter's list at emission time.
                        return adapter.getAllItem().indexOf(video);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer index) {
                        view.updateAdapterImage(index);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {

                    }
                });
    }
}

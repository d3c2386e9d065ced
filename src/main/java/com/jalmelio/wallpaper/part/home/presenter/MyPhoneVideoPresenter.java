/*
 * Loads the phone's videos through MediaStoreVideoModel and fills in missing preview images for
 * them. loadVideos passes the model's list or its error on to the ILocalVideoView.
 * generateThumbnails walks the adapter's items on an IO thread and writes a JPEG preview to each
 * item's localPreview path when none is readable there. It then tells the view on the main thread
 * which positions to redraw.
 */
package com.jalmelio.wallpaper.part.home.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.part.home.adapter.MyPhoneVideoAdapter;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.fragment.ILocalVideoView;
import com.jalmelio.wallpaper.part.home.model.MediaStoreVideoModel;
import com.jalmelio.wallpaper.part.home.model.VideoListModel;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MyPhoneVideoPresenter {

    private VideoListModel model;
    private ILocalVideoView view;

    public MyPhoneVideoPresenter(ILocalVideoView view) {
        this.view = view;
        model = new MediaStoreVideoModel();
    }

    /**
     * A preview counts only if its file both exists and is readable; an unreadable file is
     * generated again.
     */
    private boolean hasPreview(VideoBean bean) {
        File file = new File(bean.localPreview);
        return file.exists() && file.canRead();
    }

    /**
     * Returns true only when the JPEG was written. The mini-kind frame from bean.url is scaled and
     * cropped to width by height, and OPTIONS_RECYCLE_INPUT recycles that source frame. Any
     * exception while writing is caught and returns false.
     */
    private boolean saveThumbnail(VideoBean bean, int width, int height) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(bean.url,
                MediaStore.Images.Thumbnails.MINI_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        File file = new File(bean.localPreview);
        FileOutputStream fos = null;
        boolean success = false;
        try {
            fos = new FileOutputStream(file);
            // Encodes as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Runs on success and failure alike: it frees the bitmap's pixels and closes the
            // stream.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            WallpaperHelper.closeQuietly(fos);
        }
        return success;
    }

    public void loadVideos(Context context, boolean reload) {
        // No scheduler is set here, so the callbacks run on whatever thread the model's Observable
        // emits on.
        model.loadVideos(context, reload).subscribe(new Consumer<List<VideoBean>>() {
            @Override
            public void accept(List<VideoBean> videoBeans) {
                view.initData(videoBeans);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                view.initError();
            }
        });
    }

    public void generateThumbnails(final MyPhoneVideoAdapter adapter, final int width, final int height) {
        File thumbDir = new File(Constants.StoragePaths.thumbDir);
        // mkdirs creates the thumbnail folder and any missing parents before any preview is
        // written.
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }

        Observable.fromIterable(adapter.getAllItem())
                .filter(new Predicate<VideoBean>() {
                    @Override
                    public boolean test(VideoBean videoBean) {
                        return !hasPreview(videoBean);
                    }
                })
                .filter(new Predicate<VideoBean>() {
                    @Override
                    public boolean test(VideoBean videoBean) {
                        // This filter does the writing. Items whose save fails are dropped, so
                        // only written previews reach the view.
                        return saveThumbnail(videoBean, width, height);
                    }
                })
                .map(new Function<VideoBean, Integer>() {
                    @Override
                    public Integer apply(VideoBean videoBean) {
                        // The position is the first index in the adapter's list whose item equals
                        // this one at the time of mapping.
                        return adapter.getAllItem().indexOf(videoBean);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer pos) {
                            // Filtering, writing and mapping run on Schedulers.io(); only this
                            // call runs on the main thread.
                            view.updateAdapterImage(pos);
                    }
                }, new Consumer<Throwable>() {
                    // An error ends the whole pass, and the remaining items are not processed.
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }
}

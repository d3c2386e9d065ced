package com.jalmelio.wallpaper.part.preview.presenter;

import android.app.Activity;
import android.content.Context;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;
import com.jalmelio.wallpaper.part.preview.model.DefaultVideoLauncher;
import com.jalmelio.wallpaper.part.preview.model.VideoLauncher;

import java.io.File;

public class CoverPresenter {

    private PreviewCallback view;
    private VideoLauncher launcher;
    private io.reactivex.disposables.Disposable disposable;

    public CoverPresenter(PreviewCallback view) {
        this.view = view;
        launcher = new DefaultVideoLauncher();
    }

    /**
     * Returns early when no disposable is held or it is already disposed.
     */
    public void cancel() {
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        disposable.dispose();
    }

    /**
     * Back closes the preview while a disposable is held and not yet disposed; otherwise the activity
     * finishes.
     */
    public void onBackPressed(Activity activity) {
        if (disposable != null && !disposable.isDisposed()) {
            view.onPreviewClosed();
        } else {
            activity.finish();
        }
    }

    public void checkLocalCover(Context context, VideoBean detail) {
        String fileName = Constants.StoragePaths.wallpaperDir + detail.resid + "@" + detail.title + ".jpg";
        final File target = new File(fileName);
        if (!target.exists() || !target.isFile()) {
            return;
        }
        // the cover is already on disk, report it as fully available
        view.onPreviewEvent(3, 100.0F);
    }

}

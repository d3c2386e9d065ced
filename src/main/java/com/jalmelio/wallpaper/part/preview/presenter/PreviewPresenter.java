package com.jalmelio.wallpaper.part.preview.presenter;

import android.app.Activity;
import android.content.Context;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;
import com.jalmelio.wallpaper.part.preview.model.DefaultVideoLauncher;
import com.jalmelio.wallpaper.part.preview.model.VideoLauncher;

import java.io.File;

public class PreviewPresenter {

    private VideoLauncher launcher;
    private PreviewCallback view;
    private io.reactivex.disposables.Disposable disposable;

    public PreviewPresenter(PreviewCallback view) {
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

    public void launchVideo(Activity activity, String path, VideoBean detail) {
        launcher.launch(activity, path, detail);
    }

    public void checkLocalVideo(final Context context, VideoBean detail, final String videoUrl) {
        String fileName;
        // Local beans name the file directly; remote ones map to videoDir plus md5 of the url plus
        // ".mxv", the same name useDownloadedVideo builds.
        if (detail.isLocal) {
            fileName = detail.url;
        } else {
            fileName = Constants.StoragePaths.videoDir + Md5Utils.md5(detail.url) + ".mxv";
        }
        final File target = new File(fileName);
        // A missing path or a directory sends no event.
        if (!target.exists() || !target.isFile()) {
            return;
        }
        // the video is already on disk, report it as fully available
        view.onPreviewEvent(3, 100.0F);
    }
}

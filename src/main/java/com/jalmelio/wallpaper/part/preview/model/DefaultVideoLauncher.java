/*
 * Implements VideoLauncher by asking WallpaperHelper for a live-wallpaper intent for the given
 * path and video, then starting it for a result with request code 0.
 */
package com.jalmelio.wallpaper.part.preview.model;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;

public class DefaultVideoLauncher implements VideoLauncher {
    @Override
    public void launch(Activity activity, String path, VideoBean detail) {
        Intent intent = WallpaperHelper.setLiveWallpaper(activity, path, detail);
        if (intent != null) {
            WallpaperHelper.startActivityForResultSafe(activity, intent, 0);
        }
    }
}

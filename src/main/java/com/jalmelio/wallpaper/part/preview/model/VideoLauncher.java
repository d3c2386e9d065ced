package com.jalmelio.wallpaper.part.preview.model;

import android.app.Activity;

import com.jalmelio.wallpaper.part.home.bean.VideoBean;

/**
 * Hands a local video file over for playback; presenters keep one as their launcher.
 */
public interface VideoLauncher {
    /**
     * 启动视频播放
     *
     * @param activity 上下文
     * @param path 播放文件的本地路径
     * @param detail 视频信息
     */
    void launch(Activity activity, String path, VideoBean detail);

}

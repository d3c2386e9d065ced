package com.jalmelio.wallpaper.part.home.model;

import android.content.Context;

import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.PreviewLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
    使用本模型列出本地视频文件
 */
public class FileVideoModel implements VideoListModel {

    /**
     * Returns null, not an empty list, when list is null or empty. Each bean carries only
     * localPreview, set from the file's absolute path.
     */
    private ArrayList<VideoBean> toVideoBeans(Context context, ArrayList<File> list) {
        ArrayList<VideoBean> result = new ArrayList<>();
        if (list == null || list.size() <= 0) return null;
        for (File file : list) {
            VideoBean videoBean = new VideoBean();
            videoBean.localPreview = file.getAbsolutePath();
            result.add(videoBean);
        }
        return result;
    }

    @Override
    public io.reactivex.i<List<VideoBean>> loadVideos(Context context, boolean isCache) {
        // When isCache is true the source is LivePaperManager.videoFiles and the check uses
        // localPreview. Otherwise the source is PreviewLauncher.VideoFileUtils.getLocalVideos and
        // the check uses url.
        return isCache ? io.reactivex.i.a(context)
                .a(new io.reactivex.b.e<Context, io.reactivex.l<VideoBean>>() {
                    @Override
                    public io.reactivex.l<VideoBean> apply(Context context) {
                        return io.reactivex.i.a(toVideoBeans(context, LivePaperManager.videoFiles));
                    }
                })
                .a(new io.reactivex.b.g<VideoBean>() {
                    // True only if the localPreview file exists when this runs.
                    @Override
                    public boolean a(VideoBean videoBean) {
                        return new File(videoBean.localPreview).exists();
                    }
                })
                .h()
                .e_()
                .b(io.reactivex.f.a.b())
                .a(io.reactivex.a.b.a.a())
                : io.reactivex.i.a(context)
                .a(new io.reactivex.b.e<Context, io.reactivex.l<VideoBean>>() {
                    @Override
                    public io.reactivex.l<VideoBean> apply(Context context) {
                        return io.reactivex.i.a(PreviewLauncher.VideoFileUtils.getLocalVideos(context));
                    }
                })
                .a(new io.reactivex.b.g<VideoBean>() {
                    // True only if the file at url exists when this runs.
                    @Override
                    public boolean a(VideoBean videoBean) {
                        return new File(videoBean.url).exists();
                    }
                })
                .h()
                .e_()
                .b(io.reactivex.f.a.b())
                .a(io.reactivex.a.b.a.a());
    }
}

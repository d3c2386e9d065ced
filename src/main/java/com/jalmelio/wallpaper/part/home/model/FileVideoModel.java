/*
 * Builds lists of VideoBean from local video files for VideoListModel, picking one of two sources
 * by the boolean flag. Each branch turns its source into single beans, drops any bean whose file
 * path does not exist, then gathers the rest back into one list that is emitted once. The work
 * runs on Schedulers.io() and the list is delivered on the Android main thread.
 */
package com.jalmelio.wallpaper.part.home.model;

import android.content.Context;

import com.jalmelio.wallpaper.livepaper.LivePaperManager;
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

/*
    使用本模型列出本地视频文件
 */
public class FileVideoModel implements VideoListModel {

    /**
     * Returns an empty list when list is null or empty. Each bean carries only
     * localPreview, set from the file's absolute path.
     */
    private ArrayList<VideoBean> toVideoBeans(Context context, ArrayList<File> list) {
        ArrayList<VideoBean> result = new ArrayList<>();
        // The context parameter is not read when building the beans.
        if (list == null || list.size() <= 0) return result;
        for (File file : list) {
            VideoBean videoBean = new VideoBean();
            videoBean.localPreview = file.getAbsolutePath();
            result.add(videoBean);
        }
        return result;
    }

    @Override
    public Observable<List<VideoBean>> loadVideos(Context context, boolean isCache) {
        // When isCache is true the source is LivePaperManager.videoFiles and the check uses
        // localPreview. Otherwise the source is VideoFileUtils.getLocalVideos and
        // the check uses url.
        return isCache ? Observable.just(context)
                .flatMap(new Function<Context, ObservableSource<VideoBean>>() {
                    @Override
                    public ObservableSource<VideoBean> apply(Context context) {
                        // LivePaperManager.videoFiles is read at subscription time, inside
                        // flatMap, so each subscription sees its current contents.
                        return Observable.fromIterable(toVideoBeans(context, LivePaperManager.videoFiles));
                    }
                })
                .filter(new Predicate<VideoBean>() {
                    @Override
                    public boolean test(VideoBean videoBean) {
                        // Drops beans whose file was removed after it was listed. If none remain,
                        // toList still emits one empty list.
                        return new File(videoBean.localPreview).exists();
                    }
                })
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                : Observable.just(context)
                .flatMap(new Function<Context, ObservableSource<VideoBean>>() {
                    @Override
                    public ObservableSource<VideoBean> apply(Context context) {
                        // The beans from VideoFileUtils are checked by url, while the cached
                        // branch checks localPreview.
                        return Observable.fromIterable(VideoFileUtils.getLocalVideos(context));
                    }
                })
                .filter(new Predicate<VideoBean>() {
                    @Override
                    public boolean test(VideoBean videoBean) {
                        return new File(videoBean.url).exists();
                    }
                })
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

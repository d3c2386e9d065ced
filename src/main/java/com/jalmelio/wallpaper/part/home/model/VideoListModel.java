/*
 * Declares loading a video list as an Observable that emits a List of VideoBean. Each
 * implementation decides what the boolean flag selects.
 */
package com.jalmelio.wallpaper.part.home.model;

import android.content.Context;

import com.jalmelio.wallpaper.part.home.bean.VideoBean;

import java.util.List;

/*
    It provides a video list.
 */
public interface VideoListModel {
    /**
     * FileVideoModel treats the flag as choosing the cache source, and MediaStoreVideoModel as
     * choosing the MediaStore query.
     */
    io.reactivex.Observable<List<VideoBean>> loadVideos(Context context, boolean isLocal);
}

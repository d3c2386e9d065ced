/*
 * Declares fetching video data, as an Observable of VideoEntity, from a given URL.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.part.home.bean.VideoEntity;

public interface VideoModel {
    io.reactivex.Observable<VideoEntity> fetchVideo(String interfaceUrl);
}

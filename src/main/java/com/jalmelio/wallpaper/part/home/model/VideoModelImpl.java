/*
 * Implements VideoModel by passing the URL and VideoEntity.class to ApiRequests.request. The
 * private constructor leaves create() as the only way to get an instance.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.bean.VideoEntity;

public class VideoModelImpl implements VideoModel {
    private VideoModelImpl(){}

    public static VideoModel create() {
        return new VideoModelImpl();
    }

    @Override
    public io.reactivex.Observable<VideoEntity> fetchVideo(String interfaceUrl) {
        return ApiRequests.request(interfaceUrl, VideoEntity.class);
    }
}

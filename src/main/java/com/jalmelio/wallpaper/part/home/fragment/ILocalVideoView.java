/*
 * Callbacks through which LocalVideoPresenter delivers videos, refreshed preview positions and
 * load failures to a fragment.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import com.jalmelio.wallpaper.part.home.bean.VideoBean;

import java.util.List;

public interface ILocalVideoView {

    void initData(List<VideoBean> videos);

    void updateAdapterImage(int position);

    void initError();

}

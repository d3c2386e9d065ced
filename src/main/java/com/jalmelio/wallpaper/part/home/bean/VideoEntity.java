package com.jalmelio.wallpaper.part.home.bean;

import java.util.ArrayList;

/**
 * One page of a video list.
 */
public class VideoEntity {

    public VideoMeta meta;
    public ArrayList<VideoBean> list;
}

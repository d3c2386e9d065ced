package com.jalmelio.wallpaper.part.home.bean;

/**
 * Paging of a list: the URL of the next page, null or empty on the last one.
 */
public class VideoMeta {

    public String next;
}

/*
 * Wallpaper data: a share download string, a theme id, share info and tag strings.
 */
package com.jalmelio.wallpaper.part.home.pojo;

import com.jalmelio.wallpaper.part.home.bean.VideoShare;

import java.util.ArrayList;

public class WallpaperPOJO {

    public String shareDown;
    public String themeid;
    public VideoShare share;
    public ArrayList<String> tags;

}

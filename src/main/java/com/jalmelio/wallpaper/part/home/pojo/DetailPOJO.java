/*
 * Holds a detail result: its video part and its wallpaper part.
 */
package com.jalmelio.wallpaper.part.home.pojo;

public class DetailPOJO {

    public VideoPOJO video;
    public WallpaperPOJO wallpaper;
}

/*
 * Video data: its share info and a list of tag strings.
 */
package com.jalmelio.wallpaper.part.home.pojo;

import com.jalmelio.wallpaper.part.home.bean.VideoShare;

import java.util.ArrayList;

public class VideoPOJO {
    public VideoShare share;
    public ArrayList<String> tags;
}

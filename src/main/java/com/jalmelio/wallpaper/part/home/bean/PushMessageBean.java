package com.jalmelio.wallpaper.part.home.bean;

/**
 * A pushed message: type is "main", "detail" or "tagDetail"; data is the JSON of the VideoBean or
 * TagsPOJO.SubTags it opens; url is the list the video belongs to.
 */
public class PushMessageBean {

    public String type;
    public String url;
    public String data;
}

package com.jalmelio.wallpaper.part.enter.bean;

/**
 * The main configuration (do=Main); AppPrefs.saveEntity stores each part under its own key.
 */
public class MainEntity {

    public ChannelBean channels;
    public SearchApiBean search;
    public AppBean tuiapps;
    public String whiteListUrl;
    public int shareControl;
}

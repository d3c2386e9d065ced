package com.jalmelio.wallpaper.part.home.bean;

/**
 * One category: its name, the URL of its video list, its cover and its icon.
 */
public class MenuItemBean {

    public String name;
    public String url;
    public String cover;
    public String icon;
}

package com.jalmelio.wallpaper.part.enter.bean;

/**
 * The recommended apps ("tuiapps"): the lock screen and the launcher, with their download URLs.
 */
public class AppBean {

    public App vlocker;
    public App launcher;

    public static class App {
        public String packagename;
        public String name;
        public String downurl;
    }
}

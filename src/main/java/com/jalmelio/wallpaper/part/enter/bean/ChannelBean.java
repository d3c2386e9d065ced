package com.jalmelio.wallpaper.part.enter.bean;

/**
 * The home channels: each names the list URL of its tab.
 */
public class ChannelBean {

    public Channel commond;
    public Channel newest;
    public Channel category;

    public static class Channel {
        public String targetUrl;
        /**
         * Shown once when the home screen opens (read from newest only).
         */
        public String toast;
    }
}

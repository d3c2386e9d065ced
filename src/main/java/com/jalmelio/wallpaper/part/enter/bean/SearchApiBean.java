package com.jalmelio.wallpaper.part.enter.bean;

/**
 * The search configuration: hint and default query, hot-tag URL, and the result URL prefix the
 * keyword is appended to.
 */
public class SearchApiBean {

    public String placeholder;
    public String topUrl;
    public String prefix;
}

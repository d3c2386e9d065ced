/*
 * Plain holder for one special entry's title, cover image and target URL.
 */
package com.jalmelio.wallpaper.part.home.bean;

public class SpecialBean {

    public String title;
    public String cover;
    public String targetUrl;
}

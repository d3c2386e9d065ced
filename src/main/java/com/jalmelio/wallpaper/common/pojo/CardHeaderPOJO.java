package com.jalmelio.wallpaper.common.pojo;

/**
 * Header of a card or of a list: title, description and the URL that the description opens.
 */
public class CardHeaderPOJO {
    public String title;

    public String desc;

    public String next;
}

package com.jalmelio.wallpaper.common.pojo;

/**
 * Card with HTML text.
 */
public class CardTextPOJO {
    public String content;
}

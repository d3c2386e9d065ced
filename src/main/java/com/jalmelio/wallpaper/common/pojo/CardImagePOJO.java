package com.jalmelio.wallpaper.common.pojo;

/**
 * Card with one cover image.
 */
public class CardImagePOJO extends CardPOJO {
    public UniversalImagePOJO cover;
}

/*
 * Card data holding a title, a wallpaper string, a cover image and share settings, all as public
 * fields.
 */
package com.jalmelio.wallpaper.common.pojo;

import com.jalmelio.share.pojo.SharePOJO;

public class CardImageDescPOJO extends CardPOJO {

    /**
     * 标题
     */
    public String title;

    public String wallpaper;

    /**
     * 封面
     */
    public UniversalImagePOJO cover;

    public SharePOJO share;
}

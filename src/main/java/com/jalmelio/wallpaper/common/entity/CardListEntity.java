/*
 * A list of CardEntity items with their VideoMeta; both fields start null.
 */
package com.jalmelio.wallpaper.common.entity;

import com.jalmelio.wallpaper.part.home.bean.VideoMeta;

import java.util.ArrayList;

/**
 * 卡片数组实体
 */

public class CardListEntity {

    public VideoMeta meta;

    public ArrayList<CardEntity> list;

}

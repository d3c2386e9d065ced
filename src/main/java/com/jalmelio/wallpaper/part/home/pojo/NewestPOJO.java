package com.jalmelio.wallpaper.part.home.pojo;

import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.ApiListMetaPOJO;
import com.jalmelio.wallpaper.common.pojo.CardHeaderPOJO;
import com.jalmelio.wallpaper.common.pojo.GridListDefaultItemPOJO;

import java.util.ArrayList;

/**
 * One page of a grid list (search results, a sub-tag's list): cards and the list header come with
 * the first page; later pages carry only list items. meta.next is the URL of the next page.
 */
public class NewestPOJO {

    public ArrayList<CardEntity> cards;
    public CardHeaderPOJO listHeader;
    public ArrayList<GridListDefaultItemPOJO> list;
    public ApiListMetaPOJO meta;
}

package com.jalmelio.wallpaper.part.home.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuItemEntity {

    /**
     * Filled from the JSON key "list", as in SpecialEntity.
     */
    @SerializedName("list")
    public ArrayList<MenuItemBean> datas;
}

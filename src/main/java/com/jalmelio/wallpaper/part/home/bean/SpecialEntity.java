/*
 * Gson fills datas from the JSON "list" array of SpecialBean entries.
 */
package com.jalmelio.wallpaper.part.home.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpecialEntity {

    @SerializedName("list")
    public ArrayList<SpecialBean> datas;

}

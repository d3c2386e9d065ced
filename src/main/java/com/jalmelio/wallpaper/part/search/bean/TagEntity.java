/*
 * Gson target for the hot-tag response: the JSON array under "hot" becomes list.
 */
package com.jalmelio.wallpaper.part.search.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TagEntity {

	@SerializedName("hot")
	public ArrayList<TagBean> list;
}

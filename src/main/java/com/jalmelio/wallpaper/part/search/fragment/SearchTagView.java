/*
 * Receives a fetched tag list or a load failure; both tag fragments implement it.
 */
package com.jalmelio.wallpaper.part.search.fragment;

import com.jalmelio.wallpaper.part.search.bean.TagBean;

import java.util.ArrayList;

public interface SearchTagView {
	void showTags(ArrayList<TagBean> data);
	void showError();
}

package com.jalmelio.wallpaper.part.search.api;

import com.jalmelio.wallpaper.part.search.bean.TuiJianTagEntity;

import io.reactivex.i;

/**
 * Source of suggestion tags for a complete request URL.
 */
public interface RecommendTagApi {
	i<TuiJianTagEntity> fetchRecommendTags(String url);

}

/*
 * Fetches recommended tags from a caller-given URL, emitting TuiJianTagEntity results as an
 * Observable.
 */
package com.jalmelio.wallpaper.part.search.api;

import com.jalmelio.wallpaper.part.search.bean.TuiJianTagEntity;

import io.reactivex.Observable;

public interface RecommendTagApi {
	Observable<TuiJianTagEntity> fetchRecommendTags(String url);

}

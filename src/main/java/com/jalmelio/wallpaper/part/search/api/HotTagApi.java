/*
 * Fetches hot tags from a caller-given URL, emitting TagEntity results as an Observable.
 */
package com.jalmelio.wallpaper.part.search.api;

import com.jalmelio.wallpaper.part.search.bean.TagEntity;

import io.reactivex.Observable;

public interface HotTagApi {
	Observable<TagEntity> fetchHotTags(String url);

}

/*
 * Implements HotTagApi by passing the URL and TagEntity.class to ApiRequests.request. The
 * constructor is private, so create() is the only way to get an instance.
 */
package com.jalmelio.wallpaper.part.search.api;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.search.bean.TagEntity;

import io.reactivex.Observable;

public class HotTagApiImpl implements HotTagApi {
	private HotTagApiImpl() {
	}

	public static HotTagApi create() {
		return new HotTagApiImpl();
	}

	@Override
	public Observable<TagEntity> fetchHotTags(String url) {

		return ApiRequests.request(url, TagEntity.class);
	}
}

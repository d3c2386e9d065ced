/*
 * Implements RecommendTagApi by passing the URL and TuiJianTagEntity.class to ApiRequests.request
 * and returning that Observable. The constructor is private, so create() is the only way to get an
 * instance.
 */
package com.jalmelio.wallpaper.part.search.api;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.search.bean.TuiJianTagEntity;

import io.reactivex.Observable;

public class RecommendTagApiImpl implements RecommendTagApi {
	private RecommendTagApiImpl() {
	}

	public static RecommendTagApi create() {
		return new RecommendTagApiImpl();
	}

	@Override
	public Observable<TuiJianTagEntity> fetchRecommendTags(String url) {

		return ApiRequests.request(url, TuiJianTagEntity.class);
	}
}

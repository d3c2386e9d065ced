/*
 * Implements DetailModel by passing the URL and DetailPOJO.class to ApiRequests.request. The
 * private constructor leaves create() as the only way to get an instance.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.pojo.DetailPOJO;

public class DetailModelImpl implements DetailModel {
    private DetailModelImpl() {
    }

    public static DetailModel create() {
        return new DetailModelImpl();
    }

    @Override
    public io.reactivex.Observable<DetailPOJO> fetchDetail(String interfaceUrl) {
        return ApiRequests.request(interfaceUrl, DetailPOJO.class);
    }
}

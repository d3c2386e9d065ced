/*
 * Implements NewestModel by passing the URL and NewestPOJO.class to ApiRequests.request. The
 * private constructor leaves create() as the only way to get an instance.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.pojo.NewestPOJO;

public class NewestModelImpl implements NewestModel {
    private NewestModelImpl() {
    }

    public static NewestModel create() {
        return new NewestModelImpl();
    }

    @Override
    public io.reactivex.Observable<NewestPOJO> fetchNewest(String interfaceUrl) {
        return ApiRequests.request(interfaceUrl, NewestPOJO.class);
    }
}

/*
 * Fetches theme details by id over the network: create() returns it typed as ThemeDetailsApi, and
 * fetchDetails hands back ApiRequests' Observable unchanged.
 */
package com.jalmelio.wallpaper.part.preview.model;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.preview.theme.ThemeDetailsPOJO;

import io.reactivex.Observable;

public class NetworkThemeDetailsApi implements ThemeDetailsApi {

    /**
     * Private, so instances come only from create(), typed as the interface.
     */
    private NetworkThemeDetailsApi(){}

    /**
     * Each call builds a new instance; nothing is cached or shared.
     */
    public static ThemeDetailsApi create(){
        return new NetworkThemeDetailsApi();
    }

    @Override
    public Observable<ThemeDetailsPOJO> fetchDetails(String id) {
        return ApiRequests.request(id, ThemeDetailsPOJO.class);
    }
}

/*
 * Declares fetching the newest items, as an Observable of NewestPOJO, from a given URL.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.part.home.pojo.NewestPOJO;

public interface NewestModel {
    io.reactivex.Observable<NewestPOJO> fetchNewest(String interfaceUrl);
}

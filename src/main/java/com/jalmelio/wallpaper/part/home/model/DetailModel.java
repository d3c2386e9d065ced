/*
 * Declares fetching detail data, as an Observable of DetailPOJO, from a given URL.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.part.home.pojo.DetailPOJO;

public interface DetailModel {
    io.reactivex.Observable<DetailPOJO> fetchDetail(String interfaceUrl);
}

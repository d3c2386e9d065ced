/*
 * Declares fetching tags, as an Observable of TagsPOJO, from a given URL.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;

public interface TagsModel {
    io.reactivex.Observable<TagsPOJO> fetchTags(String interfaceUrl);
}

/*
 * Implements TagsModel by passing the URL and TagsPOJO.class to ApiRequests.request. The private
 * constructor leaves create() as the only way to get an instance.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;

public class TagsModelImpl implements TagsModel {
    private TagsModelImpl() {
    }

    public static TagsModel create() {
        return new TagsModelImpl();
    }

    @Override
    public io.reactivex.Observable<TagsPOJO> fetchTags(String tagsUrl) {
        return ApiRequests.request(tagsUrl, TagsPOJO.class);
    }
}

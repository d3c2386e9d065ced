/*
 * Implements CardListModel by passing the URL and CardListEntity.class to ApiRequests.request. The
 * private constructor leaves create() as the only way to get an instance.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.common.entity.CardListEntity;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;

public class CardListModelImpl implements CardListModel {
    private CardListModelImpl() {
    }

    public static CardListModel create() {
        return new CardListModelImpl();
    }

    @Override
    public io.reactivex.Observable<CardListEntity> fetchCardList(String url) {
        return ApiRequests.request(url, CardListEntity.class);
    }
}

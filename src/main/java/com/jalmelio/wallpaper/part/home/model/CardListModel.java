package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.common.entity.CardListEntity;

public interface CardListModel {
    /**
     * CardListModelImpl implements this through ApiRequests, using CardListEntity as the target
     * class.
     */
    io.reactivex.i<CardListEntity> fetchCardList(String interfaceUrl);
}

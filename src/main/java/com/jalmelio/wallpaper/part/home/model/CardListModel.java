/*
 * Declares fetching a card list, as an Observable of CardListEntity, from a given URL.
 */
package com.jalmelio.wallpaper.part.home.model;

import com.jalmelio.wallpaper.common.entity.CardListEntity;

public interface CardListModel {
    io.reactivex.Observable<CardListEntity> fetchCardList(String interfaceUrl);
}

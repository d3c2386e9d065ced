package com.jalmelio.wallpaper.common.pojo;

/**
 * Common part of the card payloads (CardEntity.data): the card's id, its header and its target.
 */
public class CardPOJO extends BaseTargetPOJO {
    public String id;

    public CardHeaderPOJO header;
}

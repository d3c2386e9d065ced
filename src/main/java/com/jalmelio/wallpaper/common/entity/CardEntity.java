/*
 * A card read from JSON: id, type, a column span and an unparsed JsonElement payload. getSpan
 * turns an unset span into the caller's maximum, e.g. span 0 with max 2 gives 2.
 */
package com.jalmelio.wallpaper.common.entity;

import com.google.gson.JsonElement;

/**
 * 卡片实体
 */

public class CardEntity {
    public String id;

    public String type;
    // 占用的跨度，为0时由getSpan返回传入的默认值
    public int span;

    public JsonElement data;

    public int getSpan(int max) {
        return span != 0 ? span : max;
    }

    @Override
    public String toString() {
        return "CardEntity{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", span=" + span +
                ", data=" + data +
                '}';
    }
}

/*
 * Grid list item with a cover, a card and an optional cell span, inheriting its target fields from
 * BaseTargetPOJO.
 */
package com.jalmelio.wallpaper.common.pojo;

import com.jalmelio.wallpaper.common.entity.CardEntity;

public class GridListDefaultItemPOJO extends BaseTargetPOJO {
    /**
     * 封面
     */
    public UniversalImagePOJO cover;
    /**
     * 占据的格子数
     */
    public int span;

    public CardEntity card;


    @Override
    public String toString() {
        return "GridListDefaultItemPOJO{" +
                "cover=" + cover +
                ", span=" + span +
                ", card=" + card +
                '}';
    }

    /**
     * 获取占据的格子数
     * @param span 未设置时使用的默认值
     * @return 格子数
     */
    public int getSpan(int span){
        // 0 means unset: getSpan(2) returns 2 when span is 0, and otherwise the stored value.
        return this.span==0?span:this.span;
    }
}

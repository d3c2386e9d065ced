/*
 * Grid card of image items whose column count defaults to the number of items.
 */
package com.jalmelio.wallpaper.common.pojo;

import java.util.ArrayList;

public class CardGridImagePOJO extends CardPOJO {

    public ArrayList<TargetAbleImagePOJO> list;

    /**
     * 列数
     */
    public int spanCount;

    public int getSpanCount(){
        // For example, spanCount 0 with 3 items gives 3; list must be non-null in that case.
        return spanCount==0?list.size():spanCount;
    }
}

/*
 * Resolves ad slot IDs to a row layout resource and, for slots that carry a type code, to a height
 * derived from a requested width. getAdHeightByRatio goes from slot ID to type code to a
 * width-to-height ratio, and returns the caller's default if any step is missing.
 */
package com.jalmelio.wallpaper.util;

import com.jalmelio.wallpaper.R;

import java.util.HashMap;

public class AdLayoutMap {

    /**
     * Keyed by type code; each value is width divided by height, so the height is the width
     * divided by the value.
     */
    private static final HashMap<Integer, Float> aspectRatios = new HashMap<Integer, Float>() {{
        put(1, 16.0f / 9.0f);
        put(2, 1.5f);
        put(3, 2.0f / 3.0f);
    }};

    /**
     * Only these three slots have a type, all code 3 (ratio 2/3); any other slot gets the default
     * height.
     */
    private static final HashMap<String, Integer> adTypes = new HashMap<String, Integer>() {{
        put("YOUR_AD_SLOT_ID_4", 3);
        put("YOUR_AD_SLOT_ID_5", 3);
        put("YOUR_AD_SLOT_ID_6", 3);
    }};

    private static final HashMap<String, Integer> adLayouts = new HashMap<String, Integer>() {{
        put("YOUR_AD_SLOT_ID_1", R.layout.item_express_ad);
        put("YOUR_AD_SLOT_ID_2", R.layout.item_express_ad);
        put("YOUR_AD_SLOT_ID_3", R.layout.item_express_ad);
        put("YOUR_AD_SLOT_ID_4", R.layout.item_express_ad);
        put("YOUR_AD_SLOT_ID_5", R.layout.item_express_ad);
        put("YOUR_AD_SLOT_ID_6", R.layout.item_express_ad);

        put("YOUR_AD_SLOT_ID_7", R.layout.item_express_preview_scroll_ad);
        put("YOUR_AD_SLOT_ID_8", R.layout.item_express_preview_scroll_ad);
    }};

    /**
     * 通过广告 Id 获取具体的布局样式
     *
     * @param id 广告 id
     * @return 对应的布局。
     */
    public static final int getAdLayout(String id) {
        // Unknown IDs fall back to the common express layout, so the result is always a usable
        // layout resource.
        return adLayouts.get(id) == null ? R.layout.item_express_ad : adLayouts.get(id);
    }

    /**
     * 通过 width 和广告类型来计算对应的高度
     *
     * @param id     广告ID
     * @param width  期望宽度
     * @param defVal 默认高度
     * @return 对应的高度
     */
    public static final int getAdHeightByRatio(String id, Integer width, Integer defVal) {
        if (width == null) {
            return defVal;
        }
        Integer adType = adTypes.get(id);
        if (adType == null) {
            return defVal;
        }
        Float aspectRatio = aspectRatios.get(adType);
        // Example: a 300-wide type 3 slot yields about 450, since dividing by 2/3 scales up and
        // the cast truncates.
        return aspectRatio == null ? defVal : (int) ((float) width / aspectRatio);
    }
}

/*
 * Screen metrics and dp-to-pixel conversion, read from the system resources rather than from an
 * Activity.
 */
package com.jalmelio.wallpaper.common.display;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * Read once when the class loads.
     */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}

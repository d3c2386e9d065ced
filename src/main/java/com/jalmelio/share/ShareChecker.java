package com.jalmelio.share;

import android.content.Context;

import com.jalmelio.wallpaper.common.display.AppPrefs;

/**
 * Whether Back on the home or the preview screen asks first, with the exit dialog, instead of
 * waiting for a second press. The server decides it through share_control in the main config,
 * which AppPrefs.saveEntity keeps; until then (0) Back takes a second press.
 */
public class ShareChecker {

    public static boolean check(Context context) {
        return AppPrefs.getInstance(context).getInt("share_control", 0) != 0;
    }

    /** The same check, under the name MainActivity calls. */
    public static boolean shouldConfirmExit(Context context) {
        return check(context);
    }
}

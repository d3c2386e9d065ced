/*
 * Exposes a navigation target either as a URI or as type and data strings, with a check for
 * whether the target can be used.
 */
package com.jalmelio.wallpaper.common.contract;

import android.net.Uri;

/**
 * 指示数据可被navigation跳转
 */

public interface TargetAblePOJO {

    Boolean isTargetAvailable();

    Uri getUri();

    String getTargetType();

    String getTargetData();
}

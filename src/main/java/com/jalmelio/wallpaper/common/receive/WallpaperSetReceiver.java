/*
 * Broadcast receiver that hands each received intent and its context straight to
 * WallpaperUtils.onWallpaperChanged, with no filtering of its own.
 */
package com.jalmelio.wallpaper.common.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.wallpaper.common.display.WallpaperUtils;

public class WallpaperSetReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        WallpaperUtils.onWallpaperChanged(context,intent);
    }
}

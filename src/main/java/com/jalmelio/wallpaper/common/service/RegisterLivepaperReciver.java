package com.jalmelio.wallpaper.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;

/**
 * Started by the live wallpaper's engine while it is visible. Screen on and off can only be
 * received by a registered receiver, so this service registers the wallpaper's screen receiver
 * for as long as it runs: screen off opens OnlyPxActivity, screen on closes it.
 */
public class RegisterLivepaperReciver extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(MovieLiveWallpaperMeixiuService.screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(MovieLiveWallpaperMeixiuService.screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * A bare service that allows no binding, since onBind returns null.
 */
package com.jalmelio.wallpaper.part.home.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FloatWindowService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

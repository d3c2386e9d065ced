// Stand-in for GDT's SplashAD (closed ad SDK): serves no ad; the listener is told so on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** Like the real one, creating it requests the ad; the answer comes later, here always "no ad". */
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(AdError.noAd());
            }
        });
    }
}

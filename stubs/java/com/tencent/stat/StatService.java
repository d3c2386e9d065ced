// Stand-in for Tencent MTA's StatService (closed analytics SDK): every call is accepted and nothing is recorded or sent.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;

import java.util.Properties;

public class StatService {

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
    }

    public static void setContext(Application application) {
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
    }

    public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
    }

    public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
    }
}

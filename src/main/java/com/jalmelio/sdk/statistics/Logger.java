package com.jalmelio.sdk.statistics;

import android.util.Log;

/**
 * The statistics SDK's log, written only while {@link Config#isLogEnabled()}.
 */
public class Logger {

    private static final String TAG = "Statistics";

    public void info(String message) {
        if (Config.isLogEnabled()) {
            Log.i(TAG, message);
        }
    }

    public void error(String message, Exception e) {
        if (Config.isLogEnabled()) {
            Log.e(TAG, message, e);
        }
    }
}

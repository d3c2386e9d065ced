// Stand-in for the Weibo SDK's log helper (closed SDK): error lines go to the Android log.
package com.sina.weibo.sdk.b;

import android.util.Log;

public class a {

    public static void c(String tag, String message) {
        Log.e(tag, message);
    }
}

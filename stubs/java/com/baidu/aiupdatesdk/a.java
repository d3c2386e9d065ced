// Stand-in for the Baidu app-store update SDK's entry class (closed SDK): no app store is reachable, so it answers that there is no update.
package com.baidu.aiupdatesdk;

import android.content.Context;

public class a {

    /** Asks the app store for an update: the answer, at once, is "none" (null). */
    public static void a(Context context, b callback) {
        callback.a(null);
    }

    /** The app store's own upgrade of this app: there is no app store here, so nothing happens. */
    public static void a(Context context) {
    }
}

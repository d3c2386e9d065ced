// Push SDK helper (com.xiaomi.b.c, no source shipped), plainest form from its caller n: watches connectivity and tells its listener of each change.
package com.xiaomi.b.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

class g extends BroadcastReceiver {

    private final Context context;
    private h listener;

    g(Context context) {
        this.context = context;
    }

    /** Starts watching. */
    void b() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void a(h listener) {
        this.listener = listener;
    }

    /** Stops watching. */
    void c() {
        context.unregisterReceiver(this);
    }

    /** Drops the listener. */
    void d() {
        listener = null;
    }

    /** Tells the listener now, as on a change. */
    void a() {
        if (listener != null) {
            listener.a();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        a();
    }
}

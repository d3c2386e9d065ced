// Push SDK helper (com.xiaomi.b.c, no source shipped), plainest form from its caller n: the Wi-Fi scan, BSSID to "SSID,level", posted to a handler.
package com.xiaomi.b.c;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

class m {

    static void a(Context context, Handler handler, int what) {
        HashMap<String, String> scan = new HashMap<>();
        List<ScanResult> results = j.wifi(context).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                scan.put(result.BSSID, result.SSID + "," + result.level);
            }
        }
        handler.obtainMessage(what, scan).sendToTarget();
    }
}

// Push SDK helper (com.xiaomi.b.c, no source shipped), plainest form from its caller n: the device and network values of the report.
package com.xiaomi.b.c;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

class j {

    /** The BSSID of the Wi-Fi network in use. */
    static String c(Context context) {
        return wifi(context).getConnectionInfo().getBSSID();
    }

    /** This device's own Wi-Fi address, left out of the scan. */
    static String b(Context context) {
        return wifi(context).getConnectionInfo().getMacAddress();
    }

    static String d(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Of the network operator: 1 the country code, 2 the network code; null without one. */
    static String a(Context context, int part) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        if (operator == null || operator.length() < 4) {
            return null;
        }
        return part == 1 ? operator.substring(0, 3) : operator.substring(3);
    }

    static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}

// Push SDK helper (com.xiaomi.b.a, no source shipped), plainest form from its caller n: the system's version.
package com.xiaomi.b.a;

import android.os.Build;

public class d {

    public static String b() {
        return Build.VERSION.RELEASE;
    }
}

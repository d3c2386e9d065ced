// Push SDK helper (com.xiaomi.b.c, no source shipped), plainest form from its caller n: the clock and time zone of the report.
package com.xiaomi.b.c;

import java.util.TimeZone;

class f {

    static long a() {
        return System.currentTimeMillis();
    }

    static int b() {
        return TimeZone.getDefault().getRawOffset() / 60000;
    }
}

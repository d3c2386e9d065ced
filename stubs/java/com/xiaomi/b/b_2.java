// Push SDK helper (com.xiaomi.b, no source shipped), plainest form from its caller n: the settings of the network report.
package com.xiaomi.b;

public class b_2 {

    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    /** The base URL of the real-IP lookup: the app's API host, which the run settings point at the server stand-in. */
    public String e() {
        return "https://api.vendor.example";
    }

    /** Whether the report runs. */
    public boolean f() {
        return true;
    }
}

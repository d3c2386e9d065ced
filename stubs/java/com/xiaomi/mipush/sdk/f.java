// Stand-in for MiPush's logger setter (closed push SDK): the push stand-ins write their log lines to the logger set here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class f {

    private static com.xiaomi.channel.commonutils.b.a logger;

    public static void a(Context context, com.xiaomi.channel.commonutils.b.a newLogger) {
        logger = newLogger;
    }

    static void log(String line) {
        if (logger != null) {
            logger.a(line);
        }
    }
}

// Stand-in for Tencent MTA's StatCrashReporter (closed analytics SDK): one reporter per process that catches and reports nothing.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {

    private static final StatCrashReporter instance = new StatCrashReporter();

    public static StatCrashReporter getStatCrashReporter(Context context) {
        return instance;
    }

    public void setJavaCrashHandlerStatus(boolean enable) {
    }

    public void addCrashCallback(StatCrashCallback callback) {
    }
}

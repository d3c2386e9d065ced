// Stand-in for Tencent MTA's StatCrashCallback (closed analytics SDK): the crash callback the app hands in.
package com.tencent.stat;

public interface StatCrashCallback {

    void onJavaCrash(Thread thread, Throwable throwable);

    void onJniNativeCrash(String tombstoneMessage);
}

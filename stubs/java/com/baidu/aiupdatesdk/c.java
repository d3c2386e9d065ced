// Stand-in for the Baidu app-store update SDK's update info (closed SDK): the version name of an update.
package com.baidu.aiupdatesdk;

public class c {

    private final String versionName;

    public c(String versionName) {
        this.versionName = versionName;
    }

    public String a() {
        return versionName;
    }
}

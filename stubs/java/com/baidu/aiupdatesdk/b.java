// Stand-in for the Baidu app-store update SDK's check callback (closed SDK).
package com.baidu.aiupdatesdk;

public interface b {

    /** The update found, or null for none. */
    void a(c updateInfo);
}

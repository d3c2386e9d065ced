// Stand-in for MiPush's logger interface (closed push SDK): where the push SDK writes its log lines.
package com.xiaomi.channel.commonutils.b;

public interface a {

    void a(String content);

    void a(String content, Throwable t);
}

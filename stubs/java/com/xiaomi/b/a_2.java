// Push SDK helper (com.xiaomi.b, no source shipped), plainest form from its caller n: the host that takes the finished network report.
package com.xiaomi.b;

public interface a_2 {

    void a(String report);
}

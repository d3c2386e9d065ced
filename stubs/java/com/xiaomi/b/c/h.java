// Push SDK helper (com.xiaomi.b.c, no source shipped), plainest form from its caller n: on a connectivity change, restarts n's report (message 1).
package com.xiaomi.b.c;

class h {

    private final n owner;

    h(n owner) {
        this.owner = owner;
    }

    void a() {
        owner.j_2.sendEmptyMessage(1);
    }
}

// Stand-in for GDT's ADSize (closed ad SDK): the size asked for a native express ad; no ad is served, so it is not kept.
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;

    public ADSize(int width, int height) {
    }
}

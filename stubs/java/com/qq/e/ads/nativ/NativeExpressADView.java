// Stand-in for GDT's NativeExpressADView (closed ad SDK): the view of a served ad; as no ad is served, none is ever made.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }

    public void setAdSize(ADSize size) {
    }
}

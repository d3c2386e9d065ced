// Stand-in for the WeChat SDK's WXMediaMessage (closed share SDK): a shared web page with its title and text; WeChat is never reached, so the page and thumbnail are not kept.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;
    public String description;

    public WXMediaMessage(WXWebpageObject mediaObject) {
    }

    public void setThumbImage(Bitmap bitmap) {
    }
}

// Stand-in for the WeChat SDK's SendMessageToWX (closed share SDK): a request to share a message to a WeChat scene.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}

// Stand-in for the Weibo SDK's asynchronous request runner (closed SDK): no Weibo server is reachable here, so no request is sent.
package com.sina.weibo.sdk.net;

public class a {

    public static void a(String url, d params, String httpMethod, c listener) {
    }
}

// Stand-in for the Weibo SDK's request parameters (closed SDK): named values of a Weibo API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class d extends LinkedHashMap<String, String> {

    public void a(String key, String value) {
        put(key, value);
    }
}

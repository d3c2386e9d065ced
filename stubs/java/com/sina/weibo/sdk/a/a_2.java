// Stand-in for the Weibo SDK's access token class (closed sign-in/share SDK), under the name the app's code gives it: uid, token and expiry time.
package com.sina.weibo.sdk.a;

public class a_2 {

    private String uid;
    private String token;
    private long expiresTime;

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String b() {
        return token;
    }
}

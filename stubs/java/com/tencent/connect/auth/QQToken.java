// Stand-in for the QQ open SDK's QQToken (closed share/sign-in SDK): the token of an app id; no one signs in here.
package com.tencent.connect.auth;

public class QQToken {

    public QQToken(String appId) {
    }
}

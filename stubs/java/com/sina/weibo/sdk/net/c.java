// Stand-in for the Weibo SDK's request listener (closed SDK): the app only hands it on.
package com.sina.weibo.sdk.net;

public interface c {
}

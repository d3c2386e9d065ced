// Stand-in for the Weibo SDK's single-sign-on handler (closed sign-in SDK): nothing signs in to Weibo here, so no result is awaited.
package com.sina.weibo.sdk.a.a;

import android.content.Intent;

public class a {

    public void a(int requestCode, int resultCode, Intent data) {
    }
}

/*
 * Base for requests that share one a_2 set at construction; requestWithToken passes "access_token"
 * and weiboAuth.b() to the parameters' a method, then hands all four arguments to
 * com.sina.weibo.sdk.net.a.a.
 */
package com.jalmelio.share.sina;

import android.text.TextUtils;

import com.sina.weibo.sdk.a.a_2;

public abstract class AbstractWeiboRequest {

	private static final String TAG = AbstractWeiboRequest.class.getName();
	protected a_2 weiboAuth;

	public AbstractWeiboRequest(a_2 auth) {
		weiboAuth = auth;
	}

	protected void requestWithToken(String url,
			com.sina.weibo.sdk.net.d weiboParameters, String httpMethod,
			com.sina.weibo.sdk.net.c listener) {
		// Any failed check logs and returns, so the listener gets no callback.
		if (null == weiboAuth || TextUtils.isEmpty(url)
				|| null == weiboParameters || TextUtils.isEmpty(httpMethod)
				|| null == listener) {
			com.sina.weibo.sdk.b.a.c(TAG, "Argument error!");
			return;
		}

		weiboParameters.a("access_token", weiboAuth.b());

		com.sina.weibo.sdk.net.a.a(url, weiboParameters, httpMethod, listener);
	}
}

/*
 * Builds an a_2 from three values stored in the "com_weibo_sdk_android" shared preferences.
 */
package com.jalmelio.share.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.a_2;

/**
 * 新浪Token读取器
 */
public class WeiboTokenReader {
	
	public static a_2 readToken(Context context) {
		a_2 token = null;
		// A null context returns null; missing keys fall back to the defaults passed to getString
		// and getLong.
		if (null != context) {
			token = new a_2();
			SharedPreferences pref = context.getSharedPreferences(
					"com_weibo_sdk_android",
					Context.MODE_MULTI_PROCESS);
			token.a(pref.getString("uid", ""));
			token.b(pref.getString("access_token", ""));
			token.a(pref.getLong("expires_in", 0));
		}
		return token;
	}
}

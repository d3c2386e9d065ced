/*
 * OkHttp interceptor that appends a mobileInfo query parameter, the JSON from
 * MobileInfo.getMobileInfo, to every outgoing request once setContext has been called. Before
 * that, requests pass through with their URL unchanged. It is a lazily created singleton held in a
 * nested holder class, so ApiClient and whoever sets the context share one instance.
 */
package com.jalmelio.wallpaper.common.net.api;

import android.content.Context;
import android.util.Log;

import com.jalmelio.wallpaper.common.net.MobileInfo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MobileInfoInterceptor implements Interceptor {
    private Context context;

    private static class SingletonHolder {
        static final MobileInfoInterceptor instance = new MobileInfoInterceptor();
    }

    public static MobileInfoInterceptor getInstance() {
        return MobileInfoInterceptor.SingletonHolder.instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl httpUrl = originalRequest.url();
        HttpUrl.Builder builder = httpUrl.newBuilder();
        //手机信息加入
        if (context != null) {
            builder.addQueryParameter("mobileInfo", MobileInfo.getMobileInfo(context).toJson());
        }
        // Method and body are copied over, so only the URL differs from the original request.
        Request request = originalRequest.newBuilder().method(originalRequest.method(), originalRequest.body())
                .url(builder.build()).build();
        Log.v("pww", "请求的地址:" + builder.build().toString());
        return chain.proceed(request);
    }

    public void setContext(Context context) {
        // Keeping the application context avoids holding an Activity in this long-lived singleton.
        this.context = context.getApplicationContext();
    }
}

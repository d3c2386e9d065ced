/*
 * OkHttp interceptor that, when enabled at construction, swaps one collector URL prefix for
 * another before the request proceeds. When disabled, it passes the request through untouched.
 */
package com.jalmelio.sdk.statistics.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrite url.
 */
public class UrlRewriteInterceptor implements Interceptor {

    private boolean enabled = false;

    public UrlRewriteInterceptor(boolean enabled) {
        this.enabled = enabled;
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if (enabled) {
            String originControl = request.url().toString();
            // String.replace swaps every occurrence, so URLs without the prefix come out
            // unchanged. The rebuilt request is sent as a POST with the original body.
            String latestControl = originControl.replace("http://collector-a.example/collect/", "http://collector-b.example/collect/v1/");

            Request latestRequest =
                request.newBuilder().url(HttpUrl.parse(latestControl)).post(request.body()).build();

            return chain.proceed(latestRequest);
        } else {
            return chain.proceed(request);
        }
    }
}

package com.jalmelio.sdk.statistics.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import com.jalmelio.sdk.statistics.proto.Request;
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
        Request request = chain.a();

        if (enabled) {
            String originControl = request.a().toString();
            String latestControl = originControl.replace("http://collector-a.example/collect/", "http://collector-b.example/collect/v1/");

            Request latestRequest =
                request.e().url(HttpUrl.e(latestControl)).a(request.d()).a();

            return chain.proceed(latestRequest);
        } else {
            return chain.proceed(request);
        }
    }
}

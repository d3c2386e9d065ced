/*
 * Builds one shared Retrofit instance for the statistics network calls. An OkHttp client is
 * assembled with three interceptors, then wrapped by Retrofit with a fixed base URL and a
 * converter factory that passes bodies through as byte arrays. getInstance creates the single
 * ApiClient on first use, and getRetrofit hands out the Retrofit built at that time.
 */
package com.jalmelio.sdk.statistics.network;

import com.jalmelio.sdk.statistics.Config;
import com.jalmelio.sdk.statistics.network.converter.ConverterFactory;
import com.jalmelio.sdk.statistics.interceptor.CompressInterceptor;
import com.jalmelio.sdk.statistics.interceptor.EncryptInterceptor;
import com.jalmelio.sdk.statistics.interceptor.UrlRewriteInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {
    private static ApiClient instance;

    private Retrofit retrofit;
    private OkHttpClient httpClient;

    private ApiClient() {
        Interceptor[] interceptors = {
                new EncryptInterceptor(),
                new CompressInterceptor(),
                new UrlRewriteInterceptor(Config.isUploadEnabled())
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors are added in array order, and OkHttp runs application interceptors in that
        // order, so reordering the array changes which one sees the request first.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        httpClient = builder.build();

        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl("http://stats.example")
                .addConverterFactory(ConverterFactory.create())
                .build();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                // The null check is repeated inside the lock so that two threads passing the first
                // check together do not both construct a client.
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

}

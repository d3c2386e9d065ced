/*
 * Builds one shared Retrofit setup and turns JSON GET responses into typed Observables. The
 * private constructor connects an OkHttp client (mobile-info interceptor, 3-second connect
 * timeout) to Retrofit with Gson parsing and RxJava 2 call adapters, and getService lazily creates
 * the ApiService from that single instance. getData and getDataWithParams both fetch an
 * ApiResultEntity envelope and unwrap it through ApiResultFunction, which fails the stream on a
 * non-200 code. Gson then converts the remaining JSON into the caller's class. Threading is left
 * to callers such as ApiRequests.
 */
package com.jalmelio.wallpaper.common.net.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private Retrofit retrofit;
    private volatile static ApiClient instance;
    private volatile static ApiService service;

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // MobileInfoInterceptor is a singleton, so a context set on it later applies to every
        // request made through this client.
        builder.addInterceptor(MobileInfoInterceptor.getInstance());
        builder.connectTimeout(3, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://wallpaper.example")
                .build();
    }

    /**
     * 单例的ApiClient
     */
    public static ApiClient getInstance() {
        // Double-checked locking; because the field is volatile, a thread that skips the lock
        // never sees a half-built instance.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 获取service
     */
    private static ApiService getService() {
        if (service == null) {
            synchronized (ApiClient.class) {
                if (service == null) {
                    // Created once from the shared Retrofit and reused by every later request.
                    service = getInstance().createService(ApiService.class);
                }
            }
        }
        return service;
    }

    public <T> Observable<T> getData(String url, final Class<T> clazz) {
        return getService().fetch(url)
                .map(new ApiResultFunction<JsonElement>())
                .map(new Function<JsonElement, T>() {
                    @Override
                    public T apply(JsonElement result) {
                        // A new Gson is made per item; result is only the data part of the
                        // envelope, for example a JSON object whose keys are mapped onto clazz's
                        // fields.
                        return new Gson().fromJson(result,clazz);
                    }
                });
    }

    public <T> Observable<T> getDataWithParams(String url, Map<String, String> parameters, final Class<T> clazz) {
        return getService().fetchWithParams(url, parameters)
                .map(new ApiResultFunction<JsonElement>())
                .map(new Function<JsonElement, T>() {
                    @Override
                    public T apply(JsonElement result) {
                        return new Gson().fromJson(result,clazz);
                    }
                });
    }

    public <T> T createService(Class<T> clazz) {
        return retrofit.create(clazz);
    }

}

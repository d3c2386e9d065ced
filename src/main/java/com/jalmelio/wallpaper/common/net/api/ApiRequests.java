/*
 * Entry points callers use for API requests. request and requestWithParams run the ApiClient
 * pipeline on RxJava's IO scheduler and deliver results on the Android main thread. prefetch
 * subscribes without schedulers and discards both the result and any error.
 */
package com.jalmelio.wallpaper.common.net.api;

import com.google.gson.JsonElement;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class ApiRequests {

    /**
     * 请求接口并解析为指定类型
     */
    public static <T> Observable<T> request(String url, final Class<T> clazz) {
        // subscribeOn moves the network call and parsing off the caller's thread; observeOn hands
        // the parsed object to the main thread for UI work.
        return ApiClient.getInstance().getData(url, clazz).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> requestWithParams(String url, Map<String, String> parameters, final Class<T> clazz) {
        return ApiClient.getInstance().getDataWithParams(url, parameters, clazz).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 预加载
     */
    public static void prefetch(String url) {
        ApiClient.getInstance().getData(url,JsonElement.class).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) throws Exception {

            }
        }, new Consumer<Throwable>() {
            // The empty error consumer keeps a failure from reaching RxJava's global error
            // handler.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }
}

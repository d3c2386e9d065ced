package com.jalmelio.wallpaper.common.net.api;

import com.google.gson.JsonElement;

import io.reactivex.functions.Consumer;
import io.reactivex.i;

import java.util.Map;

public class ApiRequests {

    /**
     * 请求接口并解析为指定类型
     */
    public static <T> i<T> request(String url, final Class<T> clazz) {
        // request and requestWithParams differ only in passing the parameter map along.
        return ApiClient.getInstance().getData(url, clazz).b(io.reactivex.f.a.b()).a(io.reactivex.a.b.a.a());
    }

    public static <T> i<T> requestWithParams(String url, Map<String, String> parameters, final Class<T> clazz) {
        return ApiClient.getInstance().getDataWithParams(url, parameters, clazz).b(io.reactivex.f.a.b()).a(io.reactivex.a.b.a.a());
    }

    /**
     * 预加载
     */
    public static void prefetch(String url) {
        // Both handlers are empty. The result is dropped, and any failure, including a non-200
        // code, passes silently.
        ApiClient.getInstance().getData(url,JsonElement.class).a(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }
}

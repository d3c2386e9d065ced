/*
 * Retrofit interface with two dynamic GET calls whose responses are parsed into an ApiResultEntity
 * holding raw JSON data. The full address comes from the url argument, and fetchWithParams also
 * appends each map entry as a query parameter.
 */
package com.jalmelio.wallpaper.common.net.api;

import com.google.gson.JsonElement;
import com.jalmelio.wallpaper.common.net.api.entity.ApiResultEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    /**
     *
     * @param url 接口地址
     * @return 返回实例
     */
    @GET
    Observable<ApiResultEntity<JsonElement>> fetch(@Url String url);

    /**
     *
     * @param url 接口地址
     * @return 返回实例
     */
    @GET
    Observable<ApiResultEntity<JsonElement>> fetchWithParams(@Url String url, @QueryMap Map<String, String> parameters);
}

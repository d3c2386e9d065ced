package com.jalmelio.wallpaper.common.net.api;

import com.google.gson.JsonElement;
import com.jalmelio.wallpaper.common.net.api.entity.ApiResultEntity;

import io.reactivex.i;

import java.util.Map;

import retrofit2.b.f;
import retrofit2.b.u;
import retrofit2.b.x;

/**
 * Both calls return the raw envelope. Callers pass it through ApiResultFunction to check the code
 * and unwrap data.
 */
public interface ApiService {

    /**
     *
     * @param url 接口地址
     * @return 返回实例
     */
    @f
    i<ApiResultEntity<JsonElement>> fetch(@x String url);

    /**
     *
     * @param url 接口地址
     * @return 返回实例
     */
    @f
    i<ApiResultEntity<JsonElement>> fetchWithParams(@x String url, @u Map<String, String> parameters);
}

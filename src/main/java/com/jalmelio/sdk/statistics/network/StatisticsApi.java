/*
 * Declares the upload endpoint: a POST to /collect/ on the base URL, with seven query parameters
 * and a raw byte-array body that the converter factory sends and returns as bytes.
 */
package com.jalmelio.sdk.statistics.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StatisticsApi {
    @POST("/collect/")
    Call<byte[]> upload(
            @Query("app") String appId,
            @Query("key") String key,
            @Query("flag") String flag,
            @Query("act") String act,
            @Query("type") String type,
            @Query("version") String version,
            @Query("child") String childType,
            @Body byte[] body);
}

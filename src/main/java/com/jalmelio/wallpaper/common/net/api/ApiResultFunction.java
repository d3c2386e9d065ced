/*
 * Unwraps the server's ApiResultEntity envelope inside an RxJava map. It logs the code, message
 * and data, then returns data when code is 200. Otherwise it throws ApiException(code, message),
 * which the stream delivers as an error.
 */
package com.jalmelio.wallpaper.common.net.api;

import com.jalmelio.wallpaper.common.net.api.entity.ApiResultEntity;
import com.jalmelio.wallpaper.util.Logger;

import io.reactivex.functions.Function;

public class ApiResultFunction<T> implements Function<ApiResultEntity<T>, T> {
    public T extractData(ApiResultEntity<T> apiResult) {
        Logger.logInfo("pww", "apiResult.code:" + apiResult.code
                    + "     apiResult.message:" + apiResult.message + "    apiResult.data:" + apiResult.data);
        // Any other code, for example 404, ends the stream through onError with that code.
        if (apiResult.code != 200) {
            throw new ApiException(apiResult.code, apiResult.message);
        } else {
            return apiResult.data;

        }
    }

    @Override
    public T apply(ApiResultEntity<T> apiResult) {
        return extractData(apiResult);
    }
}

/*
 * Exception carrying an integer code and a message for failed API calls. It is either built
 * directly from a server's code and message, or derived from any Throwable plus a Context. In the
 * derived case, no network, a nested ApiException, an HTTP error and a timeout each map to a fixed
 * code.
 */
package com.jalmelio.wallpaper.common.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.jalmelio.wallpaper.common.net.HttpHelper;

import java.net.SocketTimeoutException;

import retrofit2.HttpException;

/**
 * 描述：接口异常
 */

public class ApiException extends RuntimeException {

    private int code;

    /**
     * Shadows Throwable's message; it stays null in the (code, message) constructor, so getMessage
     * falls back to the text given to super.
     */
    private String message;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable throwable, Context context) {
        handleError(throwable, context);
    }

    private void handleError(Throwable throwable, Context context) {
        // The connectivity check runs first, so even an ApiException or HTTP error reports code -1
        // while offline.
        if (!HttpHelper.isNetworkConnected(context)) {
            this.code = -1;
            this.message = "网络不可用 请检查手机网络设置";
        } else if (throwable instanceof ApiException) {
            this.code = ((ApiException) throwable).getCode();
            this.message = throwable.getMessage();
        } else if (throwable instanceof HttpException) {
            // The HTTP status, for example 500, becomes the code.
            this.code = ((HttpException) throwable).code();
            this.message = "网络请求错误";
        } else if (throwable instanceof SocketTimeoutException) {
            this.code = -2;
            this.message = "网络请求超时";
        } else {
            // 0 marks any throwable not matched above.
            this.code = 0;
            this.message = "未知错误";
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        if (TextUtils.isEmpty(message)) {
            return super.getMessage();
        } else {
            return message;
        }
    }
}

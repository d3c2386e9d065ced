/*
 * Reads the whole response body into a byte array and closes the body before returning the array.
 */
package com.jalmelio.sdk.statistics.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ByteArrayResponseConverter implements Converter<ResponseBody, byte[]> {
    @Override
    public byte[] convert(ResponseBody responseBody) throws IOException {
        byte[] bytes = responseBody.bytes();
        responseBody.close();
        return bytes;
    }
}

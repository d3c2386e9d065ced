/*
 * Turns a byte-array request body into an OkHttp RequestBody labelled application/octet-stream,
 * leaving the bytes unchanged.
 */
package com.jalmelio.sdk.statistics.network.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class ByteArrayRequestConverter implements Converter<byte[], RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody convert(byte[] bytes) {
        return RequestBody.create(MEDIA_TYPE, bytes);
    }
}

/*
 * Registered on the Retrofit builder, it hands out the byte-array converters for every body,
 * ignoring the declared type and annotations.
 */
package com.jalmelio.sdk.statistics.network.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

// Request and response bodies are always handled as raw byte arrays.
public final class ConverterFactory extends Converter.Factory {
    /**
     * The constructor is private, so instances come only from create().
     */
    private ConverterFactory() {}

    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The same converter is returned for any declared response type.
        return new ByteArrayResponseConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new ByteArrayRequestConverter();
    }
}

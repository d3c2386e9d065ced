/*
 * OkHttp interceptor that replaces each outgoing request body with its zlib-deflated bytes.
 * intercept reads the whole original body into a buffer, compress wraps those bytes in in-memory
 * streams, and deflate pumps them through a DeflaterOutputStream. The result goes out as an
 * octet-stream POST body to the same URL.
 */
package com.jalmelio.sdk.statistics.interceptor;

import com.jalmelio.sdk.statistics.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Compress request body for DeflaterOutputStream.
 */
public class CompressInterceptor implements Interceptor {

    /**
     * Copies the input to the output in 1024-byte chunks through the deflater. read returns -1 at
     * end of stream, which ends the loop, and it passes only the len bytes actually read.
     */
    private void deflate(InputStream input, OutputStream output) throws IOException {
        DeflaterOutputStream zos = new DeflaterOutputStream(output);
        byte[] bytes = new byte[1024];

        int len; // length of read bytes in inputStream
        while ((len = input.read(bytes)) != -1) {
            zos.write(bytes, 0, len);
        }

        // close finishes the deflate stream and writes its trailer, so the compressed output is
        // complete only after this call. It also closes the wrapped output stream.
        zos.flush();
        zos.close();
    }

    /**
     * Deflates a whole byte array in memory. On any exception it logs the error and returns null
     * instead of throwing.
     */
    private byte[] compress(byte[] bytes) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            deflate(inputStream, outputStream);
            // The bytes are copied out before the streams are closed; closing byte-array streams
            // leaves the copied result untouched.
            byte[] result = outputStream.toByteArray();

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            return result;
        } catch (Exception e) {
            new Logger().error("CompressInterceptor.compress()", e);
        }

        return null;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // The whole body is buffered in memory before compressing, so request.body() must be
        // non-null at this point.
        Buffer source = new Buffer();
        request.body().writeTo(source);
        byte[] bytes = compress(source.readByteArray());

        RequestBody body =
            RequestBody.create(MediaType.parse("application/octet-stream"), bytes);

        // post() swaps in the compressed body and sets the method to POST, and the URL is carried
        // over unchanged.
        Request compressed = request.newBuilder()
            .url(request.url())
            .post(body)
            .build();

        return chain.proceed(compressed);
    }
}

/*
 * OkHttp interceptor that replaces each outgoing request body with an encrypted form keyed by
 * AppInfo's key bytes. encrypt first runs DES in ECB mode with PKCS5 padding, then XORs the
 * leading ciphertext bytes with the same key. intercept buffers the original body, encrypts it and
 * posts the result as octet-stream to the unchanged URL.
 */
package com.jalmelio.sdk.statistics.interceptor;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.Logger;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Encrypt request body for DES algorithm.
 */
public class EncryptInterceptor implements Interceptor {

    /**
     * The two steps must stay in this order. A reader has to undo the XOR first and then
     * DES-decrypt, so swapping them changes the bytes sent.
     */
    private byte[] encrypt(byte[] bytes) {
        byte[] keyBytes = new AppInfo().getKeyBytes();

        // 1. DESEncrypt
        bytes = desEncrypt(bytes, keyBytes);

        // 2. XORWithKey
        return xorWithKey(bytes, keyBytes);
    }

    private byte[] desEncrypt(byte[] bytes, byte[] keyBytes) {
        try {
            // Create a trusted source of randomness.
            SecureRandom random = new SecureRandom();
            // DESKeySpec uses the first 8 key bytes and throws if fewer are given. Any exception
            // in this method is caught below, logged, and null is returned.
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);

            // Create a key.
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);

            // encrypt the data
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // ECB uses no IV, so the SecureRandom does not affect the output: the same plaintext
            // and key always give the same ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);

            return cipher.doFinal(bytes);
        } catch (Exception e) {
            new Logger().error("EncryptInterceptor.desEncrypt()", e);
        }

        return null;
    }

    /**
     * XORs in place only the first min(data length, key length) bytes. For example, 24 ciphertext
     * bytes with an 8-byte key change bytes 0 to 7 and leave bytes 8 to 23 as they are. The
     * argument array itself is modified and returned.
     */
    private byte[] xorWithKey(byte[] bytes, byte[] keyBytes) {
        int maxLength = Math.min(bytes.length, keyBytes.length);

        for (int i = 0; i < maxLength; i++) {
            bytes[i] ^= keyBytes[i];
        }

        return bytes;
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Buffer source = new Buffer();
        request.body().writeTo(source);
        // The full body is read into memory, so request.body() must be non-null here.
        byte[] bytes = encrypt(source.readByteArray());

        RequestBody body =
            RequestBody.create(MediaType.parse("application/octet-stream"), bytes);

        Request encrypted = request.newBuilder()
            .url(request.url())
            .post(body)
            .build();

        return chain.proceed(encrypted);
    }
}

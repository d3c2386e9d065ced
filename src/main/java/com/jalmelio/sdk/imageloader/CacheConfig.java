package com.jalmelio.sdk.imageloader;

/**
 * Where RecyclingImageView takes an image from, and how it shows it.
 */
public class CacheConfig {

    public enum LoadType {
        /** An http(s) URL. */
        NET,
        /** A drawable resource id, written as a decimal string. */
        RESOURCE
    }

    public enum ShowType {
        /** Cut to a circle. */
        ROUND
    }
}

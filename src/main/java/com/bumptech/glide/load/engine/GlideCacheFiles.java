package com.bumptech.glide.load.engine;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;

/**
 * The app's helper for finding an image that Glide keeps on disk. It sits in Glide's package because the key of
 * a source file there, OriginalKey, is package-private.
 */
public class GlideCacheFiles {

    /**
     * The path of Glide's disk-cached source file for url, in the cache that CustomGlideModule sets up, or "" when
     * there is none.
     */
    public static String getSourcePath(Context context, String url) {
        if (url == null) {
            return "";
        }
        File dir = new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        File file = DiskLruCacheWrapper.get(dir, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE)
                .get(new OriginalKey(url, EmptySignature.obtain()));
        return file == null ? "" : file.getAbsolutePath();
    }
}

/*
 * Glide options: images decode as RGB_565, which uses 2 bytes per pixel and has no alpha, instead
 * of ARGB_8888's 4, and the disk cache lives in the app's internal cache directory. No extra
 * components are registered.
 */
package com.jalmelio.wallpaper.common.glide;

import android.content.Context;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

public class CustomGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置图片解码格式
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

        // 设置磁盘缓存
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
    }
}

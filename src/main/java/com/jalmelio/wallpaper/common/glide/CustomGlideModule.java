package com.jalmelio.wallpaper.common.glide;

import android.content.Context;

import com.bumptech.glide.e.a;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.b_2;

public class CustomGlideModule implements a {

    @Override
    public void a(Context context, g_2 glide) {
    }

    @Override
    public void a(Context context, h_2 builder) {
        // 设置图片解码格式
        builder.a(DecodeFormat.PREFER_RGB_565);

        // 设置磁盘缓存
        builder.a(new b_2(context));
    }
}

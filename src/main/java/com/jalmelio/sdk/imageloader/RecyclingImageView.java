package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * An ImageView that loads its image by URL or resource id. Glide fetches, caches and decodes it, and lets go of the
 * bitmap when the view is recycled or its screen goes.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        loadImage(url, CacheConfig.LoadType.NET, null);
    }

    public void setImageUrl(String url, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
        loadImage(url, loadType, showType);
    }

    public void loadImage(String uri, CacheConfig.LoadType loadType) {
        loadImage(uri, loadType, null);
    }

    /**
     * Starts the load; the image shows once it is there. A ROUND image is cut to a circle.
     */
    public void loadImage(String uri, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
        RequestManager glide = Glide.with(getContext());
        DrawableTypeRequest<?> request = loadType == CacheConfig.LoadType.RESOURCE
                ? glide.load(Integer.valueOf(uri)) : glide.load(uri);
        if (showType == CacheConfig.ShowType.ROUND) {
            request.asBitmap().into(new BitmapImageViewTarget(this) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    round.setCircular(true);
                    setImageDrawable(round);
                }
            });
        } else {
            request.into(this);
        }
    }
}

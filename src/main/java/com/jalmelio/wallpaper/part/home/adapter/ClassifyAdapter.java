/*
 * Binds category items into a load-more list, each drawn as a cover image with rounded corners at
 * a fixed height. Covers load through Glide tied to the hosting fragment, so requests follow that
 * fragment's lifecycle. They skip the memory cache and keep only the transformed result on disk.
 * Each image carries its bean in a tag, and one shared click listener reads it back to open the
 * detail screen with the item's name and url.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.activity.ClassifyDetailActivity;
import com.jalmelio.wallpaper.part.home.bean.MenuItemBean;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

public class ClassifyAdapter extends LoadMoreHelper<MenuItemBean> {
    private Fragment mFragment;
    /**
     * Fixed card height in pixels, computed once per adapter from the screen width.
     */
    private int singleHeight;

    public ClassifyAdapter(Context context, Fragment fragment) {
        super(context, R.layout.classify_item_layout);
        mFragment = fragment;
        // Half the screen width left after 25 dp of spacing, divided by 1.87. Example: on a 1080
        // px screen where 25 dp is 75 px, (1080 − 75) / 2 / 1.87 ≈ 268.7, which is cast down to
        // 268.
        singleHeight = (int) ((WallpaperHelper.getScreenWidth(context) - WallpaperHelper.dpToPx(context, 25.0F)) / 2.0F / 1.87F);
    }

    @Override
    protected void convert(RecyclerHolder holder,final MenuItemBean bean,final int pos) {
        final ImageView imageView = (ImageView) holder.getSizedView(R.id.classify_image,-1,singleHeight);
        Glide.with(mFragment).load(bean.cover).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(final Bitmap resource) {
                // Rounds the decoded bitmap's corners by 10 px before it is shown;
                // setImageDrawable replaces the plain bitmap the target would otherwise set.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCornerRadius(10.0F);
                imageView.setImageDrawable(circularBitmapDrawable);

            }
        });
        // The bean is kept in the tag so that one listener serves every row. The tag is rewritten
        // on each bind, so a recycled view always points at the item it currently shows.
        imageView.setTag(R.id.image_id,  bean);
        imageView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MenuItemBean menuItemBean = (MenuItemBean) v.getTag(R.id.image_id);
            Intent intent = new Intent(mContext, ClassifyDetailActivity.class);
            intent.putExtra("title", menuItemBean.name);
            intent.putExtra("url", menuItemBean.url);
            mContext.startActivity(intent);
        }
    };
}

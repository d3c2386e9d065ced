/*
 * Shows special-topic banners in a list that the adAdapter superclass builds from
 * classify_item_layout, with each banner sized from the screen width. convert loads each
 * SpecialBean's cover with rounded corners and stores the bean in the image tag. The shared click
 * listener reads the tag and opens ClassifyDetailActivity with the bean's title and target URL.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.activity.ClassifyDetailActivity;
import com.jalmelio.wallpaper.part.home.bean.SpecialBean;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

public class SpecialAdapter extends adAdapter<SpecialBean> {

    private Context mContext;
    private Fragment mFragment;
    /**
     * Banner height is the screen width less 20 dp, divided by 3.6. For example, at density 3 a
     * 1080 px screen less 60 px gives 1020, and the height becomes 283 px.
     */
    private int singleHeight;

    public SpecialAdapter(Context context, Fragment fragment) {

        super(context, R.layout.classify_item_layout, "AD_POSITION_ID");
        mFragment = fragment;
        mContext = context;

        float cardWidth = (WallpaperHelper.getScreenWidth(mContext) - WallpaperHelper.dpToPx(mContext, 20.0f));
        singleHeight = (int) (cardWidth / 3.6f);
        // The same width and height are passed to setAdSize as the banners use.
        setAdSize((int) cardWidth, singleHeight);
    }

    @Override
    protected void convert(RecyclerHolder holder, final SpecialBean bean, int position) {

        // The image view is forced to full width and singleHeight, so each banner keeps the 3.6:1
        // ratio.
        final ImageView imageView = (ImageView) holder.getViewWithSize(R.id.classify_image, FrameLayout.LayoutParams.MATCH_PARENT, singleHeight);
        // The memory cache is skipped and only the transformed bitmap is cached on disk; the
        // request follows mFragment's lifecycle.
        Glide.with(mFragment).load(bean.cover).asBitmap().skipMemoryCache(true)
                .placeholder(WallpaperHelper.randomVideoBgColor(mContext)).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        final RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        roundedDrawable.setCornerRadius(10.0f);
                        imageView.setImageDrawable(roundedDrawable);
                    }
                });
        // The bean is carried in the tag so one listener can serve every banner.
        imageView.setTag(R.id.image_id, bean);
        imageView.setOnClickListener(clickListener);
    }

    @Override
    protected void onAdBindViewHolder(RecyclerHolder holder, int position) {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SpecialBean bean = (SpecialBean) view.getTag(R.id.image_id);
            Intent intent = new Intent(mContext, ClassifyDetailActivity.class);
            intent.putExtra("title", bean.title);
            intent.putExtra("url", bean.targetUrl);
            mContext.startActivity(intent);
        }
    };
}

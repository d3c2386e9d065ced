/*
 * Binds CardEntity cards into a load-more list built on CardAdapter. convert sizes each card's
 * image view, loads its picture through Glide tied to the fragment, rounds the corners and stores
 * the entity in the view's tag. A single shared click listener reads that tag back as a VideoBean
 * and opens PreviewActivity with it as the video extra.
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
import com.jalmelio.wallpaper.common.adapter.CardAdapter;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewActivity;
import com.prisanex.generalrefreshview.adapter.LoadMoreView;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

public class RecWallAdapter extends CardAdapter<CardEntity> {

    private Fragment mFragment;
    private Context mContext;

    public RecWallAdapter(Context context, Fragment fragment) {
        super(context, R.layout.video_item_layout);
        mContext = context;
        mFragment = fragment;
        //开启加载更多
        setLoadMoreEnable(true);
        //设置加载更多视图
        setLoadMoreView(new LoadMoreView(context));
    }

    @Override
    protected void convert(RecyclerHolder holder, final CardEntity cardEntity, int position) {
        // Width fills the parent and height is LivePaperManager.itemWidth, so every card gets the
        // same height.
        final ImageView imageView = (ImageView) holder.getViewWithSize(R.id.video_image, FrameLayout.LayoutParams.MATCH_PARENT, LivePaperManager.itemWidth);

        // Tying the request to mFragment binds it to the fragment's lifecycle; the memory cache is
        // skipped and only the transformed result is kept on disk.
        Glide.with(mFragment).load(cardEntity.type).asBitmap()
                .placeholder(WallpaperHelper.randomVideoBgColor(mContext))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        roundedBitmapDrawable.setCornerRadius(10.0F);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });

        // The tag is how the shared listener knows which card was tapped, since one listener
        // instance serves every view.
        imageView.setTag(R.id.image_id, cardEntity);
        imageView.setOnClickListener(clickListener);
    }

    /**
     * Created once per adapter and reused by every bound image view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VideoBean video = (VideoBean) view.getTag(R.id.image_id);

            Intent intent = new Intent(mContext, PreviewActivity.class);
            intent.putExtra("video", video);
            mContext.startActivity(intent);

        }
    };

}

/*
 * Lists video items through adAdapter using video_item_layout and its own ad position id, with
 * cells half the screen width and 1.66 times that tall. convert fetches the image view at that
 * size, loads the preview into a rounded drawable and shows the duration as mm:ss. Each item's
 * VideoBean is stored on its image view, and the shared listener reads it back on a tap. The tap
 * records a StatService event with the title and resid and opens PreviewScrollActivity with the
 * bean and the source "jinri".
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
import com.jalmelio.wallpaper.part.home.activity.PreviewScrollActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.tencent.stat.StatService;
import com.prisanex.generalrefreshview.adapter.LoadMoreView;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class VideoAdapter extends adAdapter<VideoBean> {

    private Context mContext;

    private Fragment mFragment;

    private SimpleDateFormat sdf;

    private int singleWidth, singleHeight;


    public VideoAdapter(Context mContext, Fragment mFragment) {
        // Passes the item layout and ad position id; the base class picks the ad row layout from
        // that id.
        super(mContext, R.layout.video_item_layout, "YOUR_GDT_POS_ID_VIDEO");
        this.mContext = mContext;
        this.mFragment = mFragment;
        // With the zone set to UTC, seconds since zero print as minutes and seconds, e.g. 125
        // seconds gives 02:05; the hour is dropped, so 3601 seconds gives 00:01.
        sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        setLoadMoreEnable(true);
        setLoadMoreView(new LoadMoreView(mContext));

        // e.g. a 720 px wide screen gives cells of 360 by (int)(360 * 1.66) = 597.
        float width = (WallpaperHelper.getScreenWidth(mContext) / 2);
        singleWidth = (int) width;
        singleHeight = (int) (width * 1.66f);
        // Builds the ad loader at the cell size and sends the first request, so this must follow
        // the size calculation.
        setAdSize(singleWidth, singleHeight);
    }

    /**
     * Converts seconds to milliseconds before building the Date.
     */
    private String formatTime(long duration) {
        Date date = new Date(duration * 1000);
        return sdf.format(date);

    }

    @Override
    protected void onAdBindViewHolder(RecyclerHolder holder, int position) {

    }

    @Override
    protected void convert(RecyclerHolder holder, VideoBean data, int position) {
        ImageView imageView = (ImageView) holder.getViewWithSize(R.id.video_image, singleWidth, singleHeight);
        // Fetched as a Bitmap so setResource can round its corners by 10 before display; memory
        // caching is skipped and the disk cache keeps only the transformed result.
        Glide.with(mFragment)
                .load(data.preview)
                .asBitmap()
                .placeholder(WallpaperHelper.randomVideoBgColor(mContext))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        drawable.setCornerRadius(10);
                        imageView.setImageDrawable(drawable);
                    }
                });
        // The bean travels with the view under R.id.image_id, letting one listener serve every
        // row.
        imageView.setTag(R.id.image_id, data);
        imageView.setOnClickListener(clickListener);
        holder.setText(R.id.play_time, formatTime(data.duration));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VideoBean bean = (VideoBean) view.getTag(R.id.image_id);
            Properties properties = new Properties();
            properties.setProperty("title", bean.title);
            properties.setProperty("resid", bean.resid);
            StatService.trackCustomKVEvent(mContext, "main_today_video_list_click",properties); //统计主页--今日热门列表点击事件
            Intent intent = new Intent(mContext, PreviewScrollActivity.class);
            intent.putExtra("video", bean);
            intent.putExtra("from", "jinri");
            mContext.startActivity(intent);

        }
    };

}

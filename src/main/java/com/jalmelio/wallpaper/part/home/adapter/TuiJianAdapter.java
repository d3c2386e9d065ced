/*
 * Lists video items through adAdapter, with each cell sized to half the screen width and 1.66
 * times that in height, and ad views given the same size. convert loads the preview into a rounded
 * image, shows the duration as mm:ss with the title, and stores the VideoBean on the image view. A
 * single click listener reads that bean back, records a StatService event with its title and
 * resid, and opens PreviewScrollActivity with the bean and the source "tuijian".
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

public class TuiJianAdapter extends adAdapter<VideoBean> {

    private Context mContext;

    private Fragment mFragment;

    private SimpleDateFormat sdf;

    private int singleWidth, singleHeight;


    public TuiJianAdapter(Context mContext, Fragment mFragment) {
        // The base class gets the item layout and the ad position id; it uses that id to pick the
        // layout for ad rows.
        super(mContext, R.layout.video_item_twolie, "YOUR_GDT_POS_ID_TUIJIAN");
        this.mContext = mContext;
        this.mFragment = mFragment;
        // Pinned to UTC so a duration turned into a Date prints as elapsed minutes and seconds
        // with no time-zone offset; e.g. 95 seconds prints 01:35, and because hours are not shown
        // 3700 seconds prints 01:40.
        sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        setLoadMoreEnable(true);
        setLoadMoreView(new LoadMoreView(mContext));

        // e.g. a 1080 px wide screen gives a width of 540 and a height of (int)(540 * 1.66) = 896.
        float width = (WallpaperHelper.getScreenWidth(mContext) / 2);
        singleWidth = (int) width;
        singleHeight = (int) (width * 1.66f);
        // setAdSize also creates the ad loader and sends the first ad request, so it has to come
        // after the cell size is known.
        setAdSize(singleWidth, singleHeight);
    }

    /**
     * duration is in seconds; multiplying by 1000 gives the milliseconds that Date expects.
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
        // Loading as a Bitmap lets setResource wrap the result in a rounded drawable; the memory
        // cache is skipped and only the transformed result is cached on disk.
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
        // The bean is kept on the view under R.id.image_id so the one shared listener can tell
        // which item was tapped.
        imageView.setTag(R.id.image_id, data);
        imageView.setOnClickListener(clickListener);
        holder.setText(R.id.play_time, formatTime(data.duration));
        holder.setText(R.id.title, data.title);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VideoBean bean = (VideoBean) view.getTag(R.id.image_id);
            Properties properties = new Properties();
            properties.setProperty("title", bean.title);
            properties.setProperty("resid", bean.resid);
            StatService.trackCustomKVEvent(mContext, "main_tuijian_video_list_click", properties); //统计主页“视频”列表点击事件
            Intent intent = new Intent(mContext, PreviewScrollActivity.class);
            intent.putExtra("video", bean);
            // Tells PreviewScrollActivity which list opened it; VideoAdapter sends "jinri" here
            // instead.
            intent.putExtra("from", "tuijian");
            mContext.startActivity(intent);

        }
    };

}

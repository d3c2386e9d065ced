/*
 * Feeds a grid of video thumbnails to a RecyclerView in one of two modes set by the isLocalVideo
 * flag. With the flag on, adapter positions map one-to-one onto mVideoList. With it off, position
 * 0 is a header that opens MyVideoActivity, and each video sits one slot later. onBindViewHolder
 * stores the list index in each thumbnail's tag, and the click listener built in VideoHolder reads
 * that tag to pick the VideoBean it sends to LocalPreviewActivity, so the tags must stay in step
 * with the list; delete rebinds the tail for this reason. Thumbnails are loaded by Glide and shown
 * with rounded corners.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.activity.MyVideoActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.LocalPreviewActivity;
import com.tencent.stat.StatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class MyPhoneVideoAdapter extends RecyclerView.Adapter<MyPhoneVideoAdapter.VideoHolder> {

    /**
     * Column count of the grid; getItemSpan gives position 0 this many columns so it fills a whole
     * row.
     */
    public final int DEFAULT_SPAN_COUNT = 3;
    public final int VIEW_TYPE_LIST_ITEM = 1;
    public final int VIEW_TYPE_LIST_HEADER = 2;

    /**
     * The adapter's own list: the constructor and addAll copy entries into it, so later changes to
     * the caller's list do not reach it.
     */
    private ArrayList<VideoBean> mVideoList = new ArrayList<VideoBean>();
    private LayoutInflater mInflater;
    private Activity mContext;
    private int mSpanCount = DEFAULT_SPAN_COUNT;
    /**
     * Pattern keeps only the minutes and seconds of the Date built in formatTime; with a
     * whole-hour time zone offset, 125000 ms formats as 02:05 and any full hours are dropped.
     */
    private SimpleDateFormat sdf;
    /**
     * When true there is no header and positions equal list indices; when false, one header slot
     * is counted before the videos.
     */
    private boolean mIsLocalVideo = false;
    /**
     * Slots before the first video in header mode; getItemCount adds 1 and the index tag subtracts
     * 1, which matches this value.
     */
    private int mOtherItemNum = 1;

    public MyPhoneVideoAdapter(Activity context, List<VideoBean> list, boolean isLocalVideo) {
        this.mIsLocalVideo = isLocalVideo;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mVideoList.addAll(list);
        sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
    }


    private String formatTime(long time) {
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * The mode flag is overwritten as well as the list extended, and a full refresh is used
     * because a mode switch changes every position and view type.
     */
    public void addAll(List<VideoBean> list, boolean isLocalVideo) {
        this.mIsLocalVideo = isLocalVideo;
        mVideoList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mVideoList.clear();
        notifyDataSetChanged();
    }

    /**
     * Items after pos shift down by one, so the remaining tail is rebound to refresh the index
     * tags the click handler reads. Example: 5 videos, delete(1) leaves 4, so range (1, 3) is
     * rebound, or (2, 3) behind the header. Deleting the last item leaves nothing to rebind.
     */
    public void delete(int pos) {
        mVideoList.remove(pos);
        int adapterPos = mIsLocalVideo ? pos : pos + mOtherItemNum;
        notifyItemRemoved(adapterPos);
        if (pos != mVideoList.size()) {
            notifyItemRangeChanged(adapterPos, mVideoList.size() - pos);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it skip the notify calls.
     */
    public List<VideoBean> getAllItem() {
        return mVideoList;
    }

    public VideoBean getItem(int position) {
        return mVideoList.get(position);
    }

    @Override
    public MyPhoneVideoAdapter.VideoHolder onCreateViewHolder(ViewGroup parent, int itemType) {

        VideoHolder holder;
        View view;
        // In local mode every slot is a video, so the item layout is used whatever itemType says.
        if (mIsLocalVideo == true) {
            view = mInflater.inflate(R.layout.local_video_item_layout, parent, false);
            holder = new VideoHolder(view, itemType);
        } else {
            if (itemType == VIEW_TYPE_LIST_ITEM) {
                view = mInflater.inflate(R.layout.local_video_item_layout, parent, false);
                holder = new VideoHolder(view, itemType);
            } else {
                view = mInflater.inflate(R.layout.li_localvideo_header, parent, false);
                holder = new VideoHolder(view, itemType);
            }
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(MyPhoneVideoAdapter.VideoHolder holder, int position) {

        // The header slot binds nothing; its click listener is attached once in VideoHolder.
        if (mIsLocalVideo == false && position == 0) {
        } else {
            if(mIsLocalVideo) {
                VideoBean video = getItem(position);
                Glide.with(mContext).load(video.localPreview).asBitmap().placeholder(WallpaperHelper.randomVideoBgColor(mContext)).into(new BitmapImageViewTarget(holder.mImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        roundedBitmapDrawable.setCornerRadius(10.0F);
                        holder.mImageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });
                // The tag holds the list index that the click listener reads back.
                holder.mImageView.setTag(R.id.image_id, position);
                if(mIsLocalVideo==false) {
                    holder.mTimeText.setText("");
                }
            }else{
                // Skips the header slot: adapter position 4 binds list index 3.
                VideoBean video = getItem(position - mOtherItemNum);
                Glide.with(mContext).load(video.localPreview).asBitmap().placeholder(WallpaperHelper.randomVideoBgColor(mContext)).into(new BitmapImageViewTarget(holder.mImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        roundedBitmapDrawable.setCornerRadius(10.0F);
                        holder.mImageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });
                // The index tag is the adapter position minus the header, so the click listener
                // and getItem agree on the video.
                holder.mImageView.setTag(R.id.image_id, position - 1);
                if(mIsLocalVideo==false) {
                    // In header mode the time label is always blanked.
                    holder.mTimeText.setText("");
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // Header mode adds one slot, so an empty list still shows the header.
        return mIsLocalVideo ? mVideoList.size() : mVideoList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if ((mIsLocalVideo == false) && (position == 0)) {
            return VIEW_TYPE_LIST_HEADER;
        } else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    /**
     * Position 0 takes a full row of DEFAULT_SPAN_COUNT columns and every other position takes one
     * column, whichever mode is set.
     */
    public int getItemSpan(int position) {
        //头部横向排满
        if (position == 0) {
            return DEFAULT_SPAN_COUNT;
        }
        return 1;
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public TextView mTimeText;

        public VideoHolder(View v, int itemType) {
            super(v);

            // Only item views get resized and receive a thumbnail listener; the header branch
            // wires its own layout instead.
            if (itemType == VIEW_TYPE_LIST_ITEM) {
                View layout = v.findViewById(R.id.local_item_layout);
                ViewGroup.LayoutParams lp = layout.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Width fills the column, and height is taken from LivePaperManager.itemWidth.
                lp.height = LivePaperManager.itemWidth;
                mImageView = v.findViewById(R.id.local_image);
                mTimeText = v.findViewById(R.id.local_time);

                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag(R.id.image_id);
                        // Rejects an index outside the current list, such as a tag bound before
                        // the list shrank.
                        if (pos < 0 || pos >= mVideoList.size()) {
                            return;
                        }

                        Properties properties = new Properties();
                        properties.setProperty("where", "local");
                        // type records whether header mode is on, the inverse of mIsLocalVideo.
                        properties.setProperty("type", Boolean.toString(!mIsLocalVideo));
                        properties.setProperty("isLocal", Boolean.toString(true));
                        StatService.trackCustomKVEvent(mContext, "resource_detail_view", properties);

                        Intent intent = new Intent(mContext, LocalPreviewActivity.class);
                        intent.putExtra("video", mVideoList.get(pos));
                        intent.putExtra("is_download", mIsLocalVideo);
                        intent.putExtra("is_wallpaper", !mIsLocalVideo);
                        intent.putExtra("is_newlauncher", false);
                        intent.putExtra("position", pos);
                        // Started for a result with request code 5000, so the reply reaches
                        // onActivityResult of mContext.
                        mContext.startActivityForResult(intent, 5000);
                    }
                });

            } else {

                View header = v.findViewById(R.id.header_item_layout);
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Properties properties = new Properties();
                        properties.setProperty("type", "wallpaper");
                        StatService.trackCustomKVEvent(mContext, "local_localalbum_click", properties);

                        Intent intent = new Intent(mContext, MyVideoActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }
}

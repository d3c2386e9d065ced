/*
 * A RecyclerView adapter for a grid of video thumbnails, working in two modes set by the local
 * flag. In local mode every row is a video. Otherwise row 0 is a header that opens the local-video
 * screen, and videos start one row later. Each bound thumbnail stores its list index in a tag, and
 * the click listener made with its holder reads that index, logs a statistics event and starts the
 * preview screen for result from the host activity. addAll can change the mode while it appends
 * videos.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.VideoHolder> {
    /**
     * The header's span, which makes it cover the full grid width.
     */
    public final int DEFAULT_SPAN_COUNT = 3;
    public final int VIEW_TYPE_LIST_ITEM = 1;
    public final int VIEW_TYPE_LIST_HEADER = 2;
    private Activity mContext;
    private LayoutInflater mInflater;
    private ArrayList<VideoBean> mVideoList;
    private boolean mIsLocal = false;
    private SimpleDateFormat sdf;
    /**
     * Returned by getSpanCount; it starts equal to DEFAULT_SPAN_COUNT and nothing here reassigns
     * it.
     */
    private int mSpanCount = 3;
    // Number of header items placed before the videos when the list is not local
    private int mOtherItemNum = 1;

    public LocalVideoAdapter(Activity context, List<VideoBean> videoList, boolean isLocal) {
        mIsLocal = isLocal;
        mVideoList = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The videos are copied into a list the adapter owns, so later changes to the caller's
        // list are not seen here.
        mVideoList.addAll(videoList);
        sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);


    }


    /**
     * The "mm:ss" pattern wraps past an hour: 3,725,000 ms (62 min 5 s) prints as 02:05.
     */
    private String formatTime(long time) {
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * A full refresh covers both the appended items and a possible mode change, which adds or
     * drops the header row and shifts every position.
     */
    public void addAll(List<VideoBean> listVideo, boolean isLocal) {
        mIsLocal = isLocal;
        mVideoList.addAll(listVideo);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the mode, so in non-local mode the header remains and the item count drops to 1, not
     * 0.
     */
    public void clear() {
        mVideoList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Removes the item with animation, then rebinds everything after 500 ms. Bound views keep
     * positions in their tags, and these would otherwise point at the wrong videos once indexes
     * shift. pos is a list index; without local mode its row sits one below, after the header.
     */
    public void delete(int pos) {
        mVideoList.remove(pos);
        int row = mIsLocal ? pos : pos + mOtherItemNum;
        this.notifyItemRemoved(row);
        // Rebinds from the removed row to the new end. Example: with 6 videos in non-local mode,
        // deleting index 2 leaves 5 videos and 6 rows; row is 3, so rows 3 to 5 are redrawn.
        this.notifyItemRangeChanged(row, getItemCount() - row);
        // new Handler() takes the calling thread's looper, so delete must be called on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Returns the live backing list, not a copy; changes made through it skip the notify calls.
     */
    public List<VideoBean> getAllItem() {
        return mVideoList;
    }

    /**
     * Takes a list index, not an adapter position; in non-local mode callers first subtract the
     * header.
     */
    public VideoBean getItem(int position) {
        return mVideoList.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: 4 videos give 4 rows in local mode and 5 in the other mode.
        return mIsLocal ? mVideoList.size() : mVideoList.size() + 1;
    }

    /**
     * Checks only the position, not the mode: position 0 spans DEFAULT_SPAN_COUNT columns and
     * every other row spans one.
     */
    public int getItemSpan(int itemPosition) {
        if (itemPosition == 0) {
            return DEFAULT_SPAN_COUNT;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!mIsLocal && position == 0) {
            return VIEW_TYPE_LIST_HEADER;
        } else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (!mIsLocal && position == 0) {
            // The header needs no binding.
        } else if (mIsLocal) {
            // In local mode getItemViewType only returns the item type, so this branch is taken
            // for every row.
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                VideoBean videoBean = getItem(position);
                Glide.with(mContext).load(videoBean.localPreview).
                        asBitmap().
                        placeholder(WallpaperHelper.randomVideoBgColor(mContext)).
                        into(new BitmapImageViewTarget(holder.mImageView) {
                            @Override
                            protected void setResource(final Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCornerRadius(10.0F);
                                // Local thumbnails are drawn centred at their own size, not
                                // scaled.
                                if (mIsLocal) {
                                    holder.mImageView.setScaleType(ImageView.ScaleType.CENTER);
                                }
                                holder.mImageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                // The click listener reads back this list index; in local mode it equals the
                // adapter position.
                holder.mImageView.setTag(R.id.image_id, position);
                if (!mIsLocal) {
                    holder.mTimeText.setText("");
                }
            }
        } else if (viewType == VIEW_TYPE_LIST_ITEM) {
            // Skips past the header: adapter position 3 maps to list index 2.
            VideoBean videoBean = getItem(position - mOtherItemNum);
            Log.i("tag_preview", "videoBean=========videoBean.localPreview===========" + videoBean.localPreview);
            Glide.with(mContext).load(videoBean.localPreview).
                    asBitmap().
                    placeholder(WallpaperHelper.randomVideoBgColor(mContext)).
                    into(new BitmapImageViewTarget(holder.mImageView) {
                        @Override
                        protected void setResource(final Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(10.0F);
                            holder.mImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            // Stores the same shifted index used for getItem above, so a click opens the video
            // that was bound.
            holder.mImageView.setTag(R.id.image_id, (position - 1));
            holder.mTimeText.setText("");
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoHolder holder;
        View view;
        // In local mode every row uses the item layout, whatever viewType says; in the other mode
        // viewType chooses between the item and header layouts.
        if (mIsLocal) {
            {
                view = mInflater.inflate(R.layout.local_video_item_layout, parent, false);
                holder = new VideoHolder(view, viewType);
            }
        } else {
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                view = mInflater.inflate(R.layout.local_video_item_layout, parent, false);
                holder = new VideoHolder(view, viewType);
            } else {
                view = mInflater.inflate(R.layout.li_localvideo_header, parent, false);
                holder = new VideoHolder(view, viewType);
            }
        }
        return holder;
    }

    /**
     * Non-static, so its click listeners can read the adapter's current list, mode and activity
     * whenever a click happens, not at creation.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTimeText;

        public VideoHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                View contentView = itemView.findViewById(R.id.local_item_layout);
                ViewGroup.LayoutParams localLayoutParams = contentView.getLayoutParams();
                localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Row height is taken from the shared LivePaperManager.itemWidth value and set
                // once per holder, not on each bind.
                localLayoutParams.height = LivePaperManager.itemWidth;

                mImageView = itemView.findViewById(R.id.local_image);
                mTimeText = itemView.findViewById(R.id.local_time);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index comes from the last bind. The range check drops a click whose
                        // index no longer fits, for example after delete has shrunk the list and
                        // before the delayed refresh.
                        int position = (Integer) v.getTag(R.id.image_id);
                        if (position >= 0 && position < mVideoList.size()) {
                            Log.i("woaimx", "mVideoList.size()=======mm==========" + mVideoList.size() + "======position=======" + position);
                            Properties properties = new Properties();
                            properties.setProperty("where", "local");
                            properties.setProperty("type", Boolean.toString(mIsLocal));
                            properties.setProperty("isLocal", Boolean.toString(false));
                            StatService.trackCustomKVEvent(mContext, "resource_detail_view", properties);

                            Intent videoPreviewIntent = new Intent(mContext, LocalPreviewActivity.class);
                            videoPreviewIntent.putExtra("video", mVideoList.get(position));
                            videoPreviewIntent.putExtra("is_download", !mIsLocal);
                            videoPreviewIntent.putExtra("is_wallpaper", mIsLocal);
                            videoPreviewIntent.putExtra("is_newlauncher", false);
                            videoPreviewIntent.putExtra("position", position);
                            // Started from the activity, not a fragment, so the result comes back
                            // to the activity's onActivityResult with code 5000.
                            mContext.startActivityForResult(videoPreviewIntent, 5000);
                        }
                    }
                });
            } else {
                // Only header_item_layout responds to clicks; a click logs a statistics event and
                // opens the local video screen.
                View contentView = itemView.findViewById(R.id.header_item_layout);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Properties properties = new Properties();
                        properties.setProperty("type", "video");
                        StatService.trackCustomKVEvent(mContext, "local_localalbum_click", properties);
                        Intent intent = new Intent(mContext, MyVideoActivity.class);
                        mContext.startActivity(intent);
                    }
                });

            }
        }
    }
}

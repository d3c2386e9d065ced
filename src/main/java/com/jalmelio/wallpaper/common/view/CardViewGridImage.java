/*
 * Shows a card as a header plus a grid of video cover tiles, each with its duration and a tap that
 * opens a preview. setData keeps the parsed data, fills the header and rebuilds the tiles in
 * setCell. onMeasure then reads mCardData's span count and each tile's tagged item to place the
 * tiles in rows before measuring. Both depend on the views found in onFinishInflate, and onMeasure
 * also needs setData to have run.
 */
package com.jalmelio.wallpaper.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.CardGridImagePOJO;
import com.jalmelio.wallpaper.common.pojo.TargetAbleImagePOJO;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.bean.VideoShare;
import com.jalmelio.wallpaper.part.preview.activity.PreviewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CardViewGridImage extends CardView {
    private CardHeaderView mCardHeaderView;
    private GridLayout mItemListView;
    private CardGridImagePOJO mCardData;
    /**
     * Height of every tile, computed once from the screen width.
     */
    private int singleHeight;
    private SimpleDateFormat sdf;

    public CardViewGridImage(Context context) {
        this(context, null);
    }

    public CardViewGridImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This renders seconds as minutes and seconds of a date, in UTC so no zone offset shifts them.
        sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Screen width minus 25dp, divided by 1.66. With a 1080px screen and 75px for 25dp, (1080
        // - 75) / 1.66 ≈ 605.4, which is stored as 605.
        singleHeight = (int) ((WallpaperHelper.getScreenWidth(context) - WallpaperHelper.dpToPx(context, 25.0F)) / 1.0F / 1.66F);
    }

    private String formatTime(long time) {
        // The duration is in seconds, so it is scaled to milliseconds. 125 shows as 02:05; only
        // minutes within the hour appear, so 3725 also shows as 02:05.
        Date date = new Date(time * 1000);
        return sdf.format(date);
    }

    private void setCell(CardGridImagePOJO data) {
        // Clearing first keeps repeated setData calls from adding new tiles to the old ones.
        mItemListView.removeAllViews();
        for (final TargetAbleImagePOJO item : data.list) {
            // Inflated with no parent; its real layout params are set in onMeasure.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_card_grid_image_item, null);
            final ImageView imageView = view.findViewById(R.id.play_cover);
            TextView textview = view.findViewById(R.id.play_time);
           final  RelativeLayout playmain=view.findViewById(R.id.main_cardview);
            textview.setText(formatTime(item.duration));
            //先设置预备图片
            Activity activity = (Activity) mContext;
            // The cover skips the memory cache and is disk-cached as the transformed result. A
            // random color stands in until the image loads.
            Glide.with(activity)
                    .load(item.cover.url)
                    .asBitmap()
                    .placeholder(WallpaperHelper.randomVideoBgColor(mContext))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    //taget加载回调
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            // Corners are rounded by 10 pixels, and the tile's container becomes
                            // visible only once a bitmap has arrived.
                            circularBitmapDrawable.setCornerRadius(10f);
                            view.setImageDrawable(circularBitmapDrawable);
                            if(circularBitmapDrawable!=null){
                            	
                                 playmain.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            // onMeasure reads this tag back to get the tile's span, so every tile's cover must
            // carry its item.
            imageView.setTag(item);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the VideoBean that PreviewActivity receives under "video". Share is
                    // attached only when the item has a share URL.
                    VideoBean video = new VideoBean();
                    video.url = item.preview;
                    video.title = item.title;
                    video.resid = item.id;
                    video.size = item.size;
                    video.preview = item.cover.url;
                    VideoShare share = new VideoShare();
                    if (item.share != null) {
                        if (item.share.url != null) {
                            share.url = item.share.url;
                            video.share = share;
                        }
                    }
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    intent.putExtra("video", video);
                    mContext.startActivity(intent);
                }
            });
            mItemListView.addView(view);

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCardHeaderView = findViewById(R.id.cardHeader);
        mItemListView = findViewById(R.id.cardItemList);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mItemListView.getChildCount();
        int spanCount = mCardData.getSpanCount();
        mItemListView.setColumnCount(spanCount);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int pLeft = mItemListView.getPaddingLeft();
        int pRight = mItemListView.getPaddingRight();
        // Tiles are placed left to right, and a tile that would run past spanCount starts a new
        // row at column 0. With spanCount 3 and spans 2, 2, 1, the tiles land at (0,0), (1,0) and
        // (1,2).
        float columnWidth = (float) (width - pLeft - pRight) / spanCount;
        int row = 0;
        int column = 0;
        for (int i = 0; i < count; i++) {
            View item = mItemListView.getChildAt(i);
            ImageView imageView = item.findViewById(R.id.play_cover);
            TextView textview = item.findViewById(R.id.play_time);
            TargetAbleImagePOJO p = (TargetAbleImagePOJO) imageView.getTag();
            int spanX = p.getSpan(1);
            // wrap to the next row when the item does not fit
            if (column + spanX > spanCount) {
                row += 1;
                column = 0;
            }

            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // The column width is truncated before multiplying. Width 1080 with 20px padding on
            // each side gives 346.67, which is truncated to 346, so a span-2 tile is 692 wide.
            lp.width = (int) columnWidth * spanX;
            lp.height = singleHeight;
            lp.columnSpec = GridLayout.spec(column, spanX);
            lp.rowSpec = GridLayout.spec(row, 1);

            item.setLayoutParams(lp);
            column += spanX;
        }
        // The params are set before super.onMeasure so that this same pass already measures with
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean setData(CardEntity card) {
        CardGridImagePOJO data = mGson.fromJson(card.data, CardGridImagePOJO.class);
        return setData(data);
    }

    public boolean setData(CardGridImagePOJO card) {
        // Null data returns false and leaves the old header and tiles in place.
        if (card == null) {
            return false;
        }
        mCardData = card;
        mCardHeaderView.setData(card.header);
        setCell(card);
        return true;
    }
}

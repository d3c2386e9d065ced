/*
 * Shows a card as one rounded cover image whose tap opens WallDeTailActivity for a wallpaper. The
 * constructor computes the image height, onFinishInflate applies it and hides the text layout, and
 * setData(CardEntity) parses the JSON and binds it through setData(CardImageDescPOJO). Only the
 * constructor taking attrs exists, so the card is built by inflation, as CardViewFactory does for
 * code -8.
 */
package com.jalmelio.wallpaper.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.CardImageDescPOJO;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.bean.VideoShare;
import com.jalmelio.wallpaper.part.preview.activity.WallDeTailActivity;

public class CardViewImageDesc extends CardView {
	private LinearLayout mTextLayout;
	private ImageView mCardImage;
	private TextView mCardText;
	private int singleHeight;

	public CardViewImageDesc(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs before onFinishInflate, which needs the height. It uses the same formula as
		// the grid tiles: for example, (1080 - 75) / 1.66 gives 605.
		singleHeight = (int) ((WallpaperHelper.getScreenWidth(context) - WallpaperHelper.dpToPx(context, 25.0F)) / 1.0F / 1.66F);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCardText = findViewById(R.id.cardText);
		mCardImage = findViewById(R.id.cardImage);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, singleHeight);
		mCardImage.setLayoutParams(lp);
		mTextLayout = findViewById(R.id.textlayout);
		// The text row starts hidden, though setData still writes the title into it.
		mTextLayout.setVisibility(View.GONE);
	}

	public void setData(final CardImageDescPOJO data) {
		if (data != null) {
			// A null or empty title keeps the previous text.
			if (!TextUtils.isEmpty(data.title)) {
				mCardText.setText(data.title);
			}
			// mContext must be an Activity, or the cast throws.
			Activity activity = (Activity) mContext;
			Glide.with(activity).load(data.cover.url).asBitmap()
					.placeholder(WallpaperHelper.randomVideoBgColor(mContext)).skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					// taget加载回调
					.into(new BitmapImageViewTarget(mCardImage) {
						@Override
						protected void setResource(Bitmap resource) {
							RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
							circularBitmapDrawable.setCornerRadius(10f);
							mCardImage.setImageDrawable(circularBitmapDrawable);
						}
					});
			// The tap is wired only when the host implements SupperContext and the data reports an
			// available target; otherwise no listener is set here.
			if (mSupperContext != null && data.isTargetAvailable()) {
				mCardImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoBean video = new VideoBean();
						Intent intent = new Intent(mContext,
								WallDeTailActivity.class);
						// The wallpaper URL serves as both the video URL and the preview image.
						// Share is attached only when a share URL exists.
						video.url = data.wallpaper;
						video.title = data.title;
						video.resid = data.id;
						video.preview = data.wallpaper;
						VideoShare share = new VideoShare();
						if (data.share != null) {
							if (data.share.url != null) {
								share.url = data.share.url;
								video.share = share;
							}
						}
						intent.putExtra("video", video);
						mContext.startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public boolean setData(CardEntity card) {
		CardImageDescPOJO data = mGson.fromJson(card.data,
				CardImageDescPOJO.class);
		setData(data);
		// Always returns true, even when parsing gives null and nothing is bound.
		return true;
	}
}

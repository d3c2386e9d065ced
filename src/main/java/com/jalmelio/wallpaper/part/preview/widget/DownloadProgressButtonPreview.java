/*
 * Preview variant of DownloadProgressButton that shows a single localized label, chosen by whether
 * the bean is a still wallpaper or a video, styled as one span. Its readAttributes override
 * obtains and recycles the styled array without reading any value, and drawing is left to the base
 * class.
 */
package com.jalmelio.wallpaper.part.preview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;


public class DownloadProgressButtonPreview extends DownloadProgressButton {
	/**
	 *  构造方法
	 */
	public DownloadProgressButtonPreview(Context context) {
		super(context, null);
	}

	/**
	 *  构造方法
	 */
	public DownloadProgressButtonPreview(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	/**
	 *  构造方法
	 */
	public DownloadProgressButtonPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 *  读取配置文件R.styleable.DownloadProgressButton
	 */
	@Override
	protected void readAttributes(Context context, AttributeSet attrs) {
		// Recycled immediately; no attribute value is read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressButton);
		typedArray.recycle();
	}
	
	/**
	 *  画进度
	 */
	@Override
	protected void drawProgress(Canvas canvas) {
		super.drawProgress(canvas);
	}
	/**
	 * 显示壁纸按钮文字
	 */
	@Override
	public void showSizeText(VideoBean bean) {
		wallpaperSetMode = 0;
		String wallpapersizeTxt = getResources().getString(bean.iswallpaper?R.string.use_wallpaper:R.string.use_wallpaper_video);
		
		SpannableString styledText = new SpannableString(wallpapersizeTxt);
		styledText.setSpan(new TextAppearanceSpan(getContext(),
				R.style.VideoButtonScrollStyle), 0, wallpapersizeTxt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		setText(styledText);
	}
	
	@Override
	public void showIdleText(VideoBean bean) {
		// Unlike showSizeText, this also resets state to unknown before setting the label.
		state = FileState.STATE_UNKNOW;
		String wallpapersizeTxt = getResources().getString(bean.iswallpaper?R.string.use_wallpaper:R.string.use_wallpaper_video);
		SpannableString styledText = new SpannableString(wallpapersizeTxt);
		styledText.setSpan(new TextAppearanceSpan(getContext(),
				R.style.VideoButtonScrollStyle), 0, wallpapersizeTxt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		setText(styledText);
	}
}

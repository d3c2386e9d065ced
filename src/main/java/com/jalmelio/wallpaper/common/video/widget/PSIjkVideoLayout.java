/*
 * Runs the same preview card without autoplay. bind only stores the bean and URL and resets the
 * cover. The player and the local-file lookup wait until the first tap. onPause returns the card
 * to its idle cover, and ensurePlayer rebuilds the player if onDestroy released it.
 */
package com.jalmelio.wallpaper.common.video.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideCacheFiles;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.app.AppApplication;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.HttpHelper;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.common.video.player.VideoPlayer;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;

import java.io.File;

public class PSIjkVideoLayout extends IjkVideoLayout {
	/**
	 * Set on the first tap after bind, so checkLocalFile runs once per bound item. bind clears it.
	 */
	private boolean prepared = false;

	public PSIjkVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds the player lazily, including after onDestroy has released it and set it to null.
	 */
	private void ensurePlayer () {
		if(player == null) {
			player = new VideoPlayer(activity);
			this.player.setListener(this);
		}
	}

	/**
	 * Clears the play request and shows the cover again. The control is left armed but invisible,
	 * and the loading view is hidden.
	 */
	private void resetCover () {
		playRequested = false;

		String path = GlideCacheFiles.getSourcePath(getContext(), videoBean.preview);
		if (!TextUtils.isEmpty(path)) {
			try {
				coverImage.setImageURI(Uri.fromFile(new File(path)));
				coverImage.setVisibility(View.VISIBLE);
			} catch (OutOfMemoryError error) {
				controlImage.setImageResource(R.drawable.default_video_preview);
			}
		} else {
			Glide.with(getContext())
					.load(videoBean.preview)
					.placeholder(WallpaperHelper.randomVideoBgColor(activity))
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.priority(Priority.HIGH)
					.into(coverImage);
		}

		this.controlImage.setOnClickListener(this);
		this.controlImage.setVisibility(View.INVISIBLE);
		this.loadingView.setVisibility(View.INVISIBLE);
	}

	private void checkLocalFile() {
		File localFile = new File(Constants.StoragePaths.videoDir+ Md5Utils.md5(videoBean.url) + ".mxv");
		if(localFile.exists()) {
			url = localFile.getAbsolutePath();
		} else if(HttpHelper.isWifiConnected(activity)) {
			AppPrefs store = AppPrefs.getInstance(activity);
			if(store.getBoolean("wifi_play", true)) {

			}
		}
	}

	@Override
	public void bind(Activity activity, VideoBean videoBean) {
		this.activity = activity;
		this.videoBean = videoBean;

		url = this.videoBean.url;

		resetCover();

		prepared = false;
		playRequested = false;
	}

	@Override
	public void onPause () {
		super.onPause();
		resetCover();
	}

	@Override
	public void onDestroy () {
		// This class's onPause runs first, pausing the player and restoring the cover. Then the
		// base releases the player.
		onPause();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(!prepared) {
			prepared = true;
			checkLocalFile();
		}

		ensurePlayer();

		if (player != null) {
			if(videoBean.logs != null) {
				ApiRequests.prefetch(videoBean.logs.play);
			}

			// Set before play starts so isPlaying reports true at once.
			playRequested = true;
			this.loadingView.setVisibility(View.INVISIBLE);
			this.controlImage.setOnClickListener(null);

			if(url.endsWith(".mxv")) {
				player.play(url);
			} else {
				String proxyUrl = AppApplication.getVideoCache(getContext()).getProxyUrl(url);
				player.play(proxyUrl);
			}
		}
	}
}

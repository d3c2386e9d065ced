/*
 * Shows a video preview card made of a cover image, a tap-to-play control image and a loading
 * view, with playback driven by a VideoPlayer. bind needs the views that onFinishInflate looks up,
 * and onClick needs the bean, url and player that bind sets. bind loads the cover, creates a fresh
 * player and may start playback at once by simulating a click on the control. onClick plays a
 * downloaded local copy directly, or a remote URL through the app's video cache. The lifecycle
 * methods forward to the player, and onDestroy also drops it.
 */
package com.jalmelio.wallpaper.common.video.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;
import com.jalmelio.wallpaper.part.preview.widget.VideoPreviewHost;

import java.io.File;

public class IjkVideoLayout extends RelativeLayout implements View.OnClickListener, VideoPlayer.PlayerListener, VideoPreviewHost {

	/**
	 * These three views stay null until onFinishInflate finds them.
	 */
	protected View loadingView;
	protected ImageView coverImage;
	protected ImageView controlImage;

	protected VideoPlayer player;
	protected String url;

	protected Activity activity;
	protected VideoBean videoBean;
	/**
	 * isPlaying returns true while this is set, before the player itself reports playback; onPause
	 * and onDestroy clear it when a player exists.
	 */
	protected boolean playRequested = false;	// 是否请求播放中
	protected boolean animating = false;

	private android.support.v7.app.AlertDialog dialog=null;

	public IjkVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void fadeOutCover () {
		// fillAfter keeps the cover transparent after the 500 ms fade until the end listener sets
		// it GONE.
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(500);
		alpha.setFillAfter(true);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				coverImage.setVisibility(View.GONE);
			}
		});
		coverImage.startAnimation(alpha);
	}

	@Override
	public void setPreviewCallback(PreviewCallback previewCallback) {

	}

	/**
	 * Creates a new player on every call, releasing the previous one, so each bind starts from a
	 * fresh player.
	 */
	@Override
	public void bind(Activity activity, VideoBean videoBean) {
		this.activity = activity;
		this.videoBean = videoBean;

		// A non-empty path means Glide already holds the preview on disk, so it is shown from that
		// file. Otherwise Glide fetches it with a random video background color as placeholder and
		// skips its memory cache.
		String path = GlideCacheFiles.getSourcePath(getContext(), videoBean.preview);
		if (!TextUtils.isEmpty(path)) {
			try {
				coverImage.setImageURI(Uri.fromFile(new File(path)));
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

		if (player != null) player.release();
		player = new VideoPlayer(activity);
		player.setListener(this);

		url = videoBean.url;
		// A downloaded copy sits in the video directory, named by the MD5 of the remote URL plus
		// .mxv. onClick plays such a path directly because it ends in .mxv.
		File localFile = new File(Constants.StoragePaths.videoDir+ Md5Utils.md5(videoBean.url) + ".mxv");
		this.controlImage.setOnClickListener(this);

		// Playback starts by simulating a tap. It always does so when the local copy exists, and
		// otherwise only on Wi-Fi while the wifi_play preference is true, which is also its value
		// when unset.
		if(localFile.exists()) {
			url = localFile.getAbsolutePath();
			controlImage.performClick();
		} else if(HttpHelper.isWifiConnected(activity)) {
			AppPrefs store = AppPrefs.getInstance(activity);
			if(store.getBoolean("wifi_play", true)) {
				controlImage.performClick();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(videoBean.logs != null) {
			ApiRequests.prefetch(videoBean.logs.play);
		}

		this.loadingView.setVisibility(View.VISIBLE);
		// Clearing the listener stops a second tap from starting playback again. onDownloadReady
		// sets it back.
		this.controlImage.setOnClickListener(null);
		this.controlImage.setVisibility(View.GONE);

		if(url.endsWith(".mxv")) {
			player.play(url);
		} else {
			// A remote URL is turned into a proxy URL by the application's video cache, and the
			// player receives that instead.
			String proxyUrl = AppApplication.getVideoCache(getContext()).getProxyUrl(url);
			player.play(proxyUrl);
		}
	}

	@Override
	public void onPrepared() {

	}

	@Override
	public void onCompletion() {

	}

	@Override
	public void onBuffering() {

	}


	@Override
	public boolean isPlaying() {
		return playRequested ? playRequested : (player != null ? player.isPlaying() : false);
	}

	@Override
	public void onResume () {
		if (player != null) player.resume();
	}

	@Override
	public void onPause () {
		if (player != null) {
			player.pause();
			playRequested = false;
		}
	}

	@Override
	public void onDestroy () {
		if (player != null) {
			player.release();
			player = null;
			playRequested = false;
		}
	}

	@Override
	public void hideOverlay () {
		// Only the cover fades. The control and loading views are hidden at once.
		if (coverImage.getVisibility() == View.VISIBLE && !animating) {
			animating = true;
			fadeOutCover();
			animating = false;
		}
		if (controlImage.getVisibility() == View.VISIBLE) controlImage.setVisibility(View.GONE);
		if (loadingView.getVisibility() == View.VISIBLE) loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onDownloadReady () {
		// Stopping and showing the armed control lets a later tap play url again.
		if (player != null) player.stop();

		controlImage.setVisibility(View.VISIBLE);
		controlImage.setOnClickListener(this);

		Toast.makeText(getContext(), getResources().getString(R.string.download_use), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingView = findViewById(R.id.loading_view);
		coverImage = findViewById(R.id.cover_image);
		controlImage = findViewById(R.id.control_image);
	}
}

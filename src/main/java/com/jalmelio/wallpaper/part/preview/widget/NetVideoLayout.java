/*
 * Plays a network or downloaded video preview on a SurfaceView, with a cover image, a loading view
 * and a control image layered in the layout. bind chooses the source and decides whether to
 * auto-play: a downloaded ".mxv" file always does, and a remote URL does only on Wi-Fi with
 * "wifi_play" enabled. Playback can only begin once the surface exists, so surfaceCreated starts
 * it when pendingStart is set or playState is waiting for the surface; tapping the control image
 * starts it too. The host's onPause, onResume and onDestroy move playState and pause, resume or
 * release the player, and a finished video seeks to 0 and restarts from the seek-complete
 * listener.
 */
package com.jalmelio.wallpaper.part.preview.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.GlideCacheFiles;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.app.AppApplication;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.HttpHelper;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;

import java.io.File;

public class NetVideoLayout extends RelativeLayout implements SurfaceHolder.Callback, VideoPreviewHost {

	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private PreviewCallback preview;
	private VideoBean videoBean;
	private Activity activity;

	private ImageView coverImage;
	private View loadingView;
	private ImageView controlImage;

	private String localPath;
	private int playPosition = 0;

	// Surface和进入状态管理
	private boolean surfaceReady = false;
	/**
	 * Set by bind when auto-play is allowed and cleared by the next surfaceCreated, so that start
	 * happens only once.
	 */
	private boolean pendingStart = false;

	// 播放状态常量
	private final int stateInitial = 1;// 初始状态
	private final int statePaused = 2; // 暂停状态
	private final int statePlaying = 3; // 播放状态
	private final int stateWaitSurface = 4; // 已准备好，等待Surface状态
	/**
	 * Only onPause sets statePaused, and onResume turns it into statePlaying, or into
	 * stateWaitSurface when the surface is gone; startPlayback itself never changes it.
	 */
	private int playState = stateInitial; // 初始状态
	private android.support.v7.app.ActionBar actionBar = null;

	public NetVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Created up front so isPlaying and onPause have a player before any playback;
		// startPlayback makes a new one if onDestroy has nulled it.
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 设置SurfaceView参数并注册回调
	 */
	private void setupSurface() {
		surfaceView.getHolder().setKeepScreenOn(true);
		// Registering this layout makes surfaceCreated and surfaceDestroyed keep surfaceReady in
		// step with the real surface.
		surfaceView.getHolder().addCallback(this);
	}

	/**
	 * 开始播放视频
	 */
	private void startPlayback() {
		// Without a surface nothing happens here; playback is retried from surfaceCreated only if
		// pendingStart or stateWaitSurface is set.
		if (!surfaceReady)
			return;
		// The click listener is removed and the button hidden, so further taps cannot start a
		// second prepare while this one is running.
		controlImage.setOnClickListener(null);
		controlImage.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		if (null != videoBean.logs) {
			ApiRequests.prefetch(videoBean.logs.play);
		}

		String path = null;
		// Paths ending in ".mxv" are downloaded files set by bind and are played directly; any
		// other path is the remote URL and is played through the video cache proxy.
		if (localPath.endsWith(".mxv")) {
			path = localPath;
		} else {
			path = AppApplication.getVideoCache(getContext()).getProxyUrl(localPath);
		}

		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// reset returns the player to idle, which setDataSource requires even after an earlier
			// playback.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(surfaceView.getHolder());

			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					// On old Android the cover is hidden 500 ms after start; otherwise it waits
					// for MEDIA_INFO_VIDEO_RENDERING_START in onInfo.
					if (WallpaperHelper.isOldAndroid()) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								hideCover();
							}
						}, 500);
					}
				}
			});

			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("jdx", "setOnErrorListener" + what + "      " + extra);

					// When what is -38 and extra is 0 while paused or playing, returning false
					// leaves the error unhandled, so MediaPlayer calls the completion listener,
					// which seeks to 0 and restarts.
					if (what == -38 && extra == 0) {
						if (playState == statePaused
								|| playState == statePlaying)// 检测当前为潜在的原生播放器内部错误
							return false;
					}
					handleError();
					return true;
				}
			});
			mediaPlayer.setOnInfoListener(new OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						hideCover();
					}
					return false;
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Seeking to 0 fires onSeekComplete, which calls start again, so the video
					// loops.
					mp.seekTo(0);
				}
			});
			mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					mp.start();
				}
			});
		} catch (Exception e) {
			// Any failure while setting up the player abandons this attempt after handleError.
			Log.e("jdx", "e=====" + e.getMessage());
			handleError();
			e.printStackTrace();
			return;
		}

	}

	private void hideCover() {
		// The loading view disappears at once, while the cover fades over 500 ms; fillAfter keeps
		// it transparent until onAnimationEnd sets it GONE.
		loadingView.setVisibility(View.GONE);
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(500);
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				coverImage.setVisibility(View.GONE);
			}
		});
		coverImage.startAnimation(fadeOut);
	}

	public void handleError() {
		if (playState == statePaused) {
		}
	}

	@Override
	public void bind(Activity activity, VideoBean videoBean) {
		this.activity = activity;
		this.videoBean = videoBean;
		// If Glide already holds the preview's source file, it is shown directly from disk;
		// otherwise Glide loads it with a random background colour as placeholder.
		String imagePath = GlideCacheFiles.getSourcePath(getContext(), videoBean.preview);
		if (!TextUtils.isEmpty(imagePath)) {
			try {
				coverImage.setImageURI(Uri.fromFile(new File(imagePath)));
			} catch (OutOfMemoryError ex) {
				controlImage.setImageResource(R.drawable.default_video_preview);
			}
		} else {
			Glide.with(getContext()).load(videoBean.preview).placeholder(WallpaperHelper.randomVideoBgColor(activity))
					.priority(Priority.HIGH).into(coverImage);
		}

		localPath = videoBean.url;
		// A downloaded copy is looked up at videoDir + md5(url) + ".mxv"; if it exists it replaces
		// the URL and always auto-plays.
		File file = new File(Constants.StoragePaths.videoDir + Md5Utils.md5(videoBean.url) + ".mxv");
		if (file.exists()) {
			localPath = file.getAbsolutePath();
			this.pendingStart = true;
		} else if (HttpHelper.isWifiConnected(activity)) {
			if (AppPrefs.getInstance(activity).getBoolean("wifi_play", true))
				this.pendingStart = true;
		}

	}

	@Override
	public boolean isPlaying() {
		// Reports false once onDestroy has released the player.
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	@Override
	public void onResume() {
		// If the surface was lost while paused, the callback is registered again and
		// surfaceCreated restarts playback from the start through a fresh prepare; otherwise the
		// paused player resumes in place.
		if (!surfaceReady && playState == statePaused) {
			playState = stateWaitSurface;
			setupSurface();
		} else {
			if (playState == statePaused && mediaPlayer != null) {
				mediaPlayer.start();
				playState = statePlaying;
			}
			Log.i("jdx", "onActivityResume");
		}
	}

	@Override
	public void onPause() {
		Log.i("jdx", "onActivityPause");
		if (mediaPlayer != null) {
			playState = statePaused;
			mediaPlayer.pause();
		}

	}

	@Override
	public void onDestroy() {
		Log.i("jdx", "onActivityDestroy");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// The player is nulled after release so isPlaying returns false and a later
			// startPlayback creates a new one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverImage = findViewById(R.id.cover_image);
		controlImage = findViewById(R.id.control_image);
		loadingView = findViewById(R.id.loading_view);
		// The control image is the manual start path, used when bind did not allow auto-play.
		controlImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayback();
			}
		});
		surfaceView = findViewById(R.id.surface_view);
		setupSurface();
	}

	@Override
	public void setPreviewCallback(PreviewCallback preview) {
		this.preview = preview;
	}

	/**
	 * surface view的布局改变
	 * 
	 * @param holder
	 * @param format
	 * @param width
	 * @param height
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("jdx", "surfaceChanged");
	}

	/**
	 * surface创建
	 * 
	 * @param holder
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("jdx", "surfaceCreated");
		surfaceReady = true;
		// pendingStart is cleared before startPlayback so a later surface recreation does not
		// start again unless onResume sets stateWaitSurface.
		if (playState == stateWaitSurface || pendingStart) {
			pendingStart = false;
			startPlayback();
		}
	}

	/**
	 * surface销毁
	 * 
	 * @param holder
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("jdx", "surfaceDestroyed");
		// Only the flag changes here; the player is neither paused nor stopped.
		surfaceReady = false;
	}

}

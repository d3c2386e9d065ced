/*
 * Plays a looping video preview on a SurfaceView under a preview image, with a control image that
 * also serves as a spinning loading indicator. setVideo stores the bean, and loadPreview picks a
 * path and posts playback 10 ms later; tapping the control plays the bean's URL instead.
 * startPlayback needs a valid Surface and a playable bean, and resumes from playPosition, which
 * pause and surfaceDestroyed record. Player errors close the preview through the PreviewCallback.
 */
package com.jalmelio.wallpaper.part.preview.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;

public class VideoLayout extends RelativeLayout implements SurfaceHolder.Callback {

	private ImageView previewImage;

	private ImageView controlImage;

	private SurfaceView surfaceView;

	private PreviewCallback preview;

	private boolean surfaceReady = false;

	private VideoBean videoBean;

	private MediaPlayer mediaPlayer;

	private String localPath = null;

	private int playPosition;

	private RotateAnimation rotateAnimation = null;

	private AlphaAnimation fadeAnimation = null;

	public VideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Checks the holder's real Surface rather than the surfaceReady flag, so a created but already
	 * invalid surface still blocks playback.
	 */
	private boolean isSurfaceValid() {
		if (surfaceView != null) {
			SurfaceHolder holder = surfaceView.getHolder();
			if (holder != null) {
				Surface surface = holder.getSurface();
				return surface != null && surface.isValid();
			}
		}
		return false;
	}

	/**
	 * A local video needs a non-empty URL; a remote one always passes once the SurfaceView exists.
	 */
	private boolean canPlay() {
		if (surfaceView != null) {
			if (videoBean.isLocal) {
				return videoBean.url != null && !videoBean.url.isEmpty();
			} else {
				return true;
			}
		}
		return false;
	}

	private void showLoading() {
		controlImage.setVisibility(View.VISIBLE);
		controlImage.setImageResource(R.drawable.b_battery_rotate);

		if (rotateAnimation == null) {
			// Spins the control image a full turn about its centre each 1000 ms, repeating until
			// hideLoading clears it; the animation is built once and reused.
			rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
		}
		controlImage.startAnimation(rotateAnimation);
	}

	private void hideLoading() {
		if (fadeAnimation == null) {
			// A 300 ms fade with fillAfter keeps the preview image transparent, and onAnimationEnd
			// then sets it GONE.
			fadeAnimation = new AlphaAnimation(1, 0);
			fadeAnimation.setDuration(300);
			fadeAnimation.setFillAfter(true);

			fadeAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					previewImage.setVisibility(View.GONE);
				}
			});
		}
		controlImage.clearAnimation();
		controlImage.setVisibility(View.GONE);
		previewImage.startAnimation(fadeAnimation);
	}

	private void playPath(String path) {
		// Passes the saved playPosition, 0 until pause or surfaceDestroyed records a position, so
		// a replay continues where it stopped.
		startPlayback(path, playPosition);
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// The position is saved only while actually playing, so pausing an idle player keeps
			// the earlier value.
			playPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
	}

	public void setVideo(VideoBean videoBean, boolean isHistory) {
		// Only stores the bean; nothing is loaded until loadPreview.
		this.videoBean = videoBean;
	}

	public void loadPreview() {
		loadSource();
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void ensureSurface() {
		if (!surfaceReady) {
			setupSurface();
		}
	}

	private void startPlayback(String path, final int position) {
		// Both checks return silently and nothing retries, so the caller must call again once the
		// surface is valid.
		if (!isSurfaceValid()) {
			return;
		}

		if (!canPlay()) {
			return;
		}

		showLoading();
		Log.v("jdx","video path = "+ path);
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			// Looping is set here and again in onPrepared, so the video repeats without a
			// completion listener.
			mediaPlayer.setLooping(true);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The player seeks before starting, so with playPosition 4200 playback resumes
					// about 4.2 s in.
					mp.seekTo(position);
					mp.setLooping(true);
					mp.start();
					if (WallpaperHelper.isOldAndroid()) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								hideLoading();
							}
						}, 500);
					}
				}
			});

			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Any player error closes the whole preview.
					if (preview != null) {
						preview.onPreviewClosed();
					}
					return false;
				}
			});

			mediaPlayer.setOnInfoListener(new OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						hideLoading();
					}
					return false;
				}
			});
		} catch (Exception e) {
			preview.onPreviewClosed();
			e.printStackTrace();
			return;
		}
	}

	private void setupSurface() {
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(this);
	}

	private void loadSource() {
		// Local videos show no preview image; remote ones load it with Glide and get a local path
		// only when isDownFinish is set, pointing at videoDir + md5(url) + ".mxv".
		if (videoBean.isLocal) {
			localPath = videoBean.url;
			previewImage.setVisibility(View.GONE);
		} else {
			Glide.with(getContext()).load(videoBean.preview).into(previewImage);
			if (videoBean.isDownFinish) {
				localPath = Constants.StoragePaths.videoDir + Md5Utils.md5(videoBean.url) + ".mxv";
			}
		}

		Log.i("hrm","======localPath========="+localPath);
		// With no local path there is no auto-play, and playback waits for a tap on the control
		// image.
		if (!TextUtils.isEmpty(localPath)) {
			surfaceView.postDelayed(new Runnable() {
				@Override
				public void run() {
					playPath(localPath);
				}
			}, 10);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		surfaceView = findViewById(R.id.video_view);
		setupSurface();
		previewImage = findViewById(R.id.video_preview);
		controlImage = findViewById(R.id.video_control);

		controlImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the bean's URL directly, then removes the listener so only the first tap
				// starts playback.
				playPath(videoBean.url);
				controlImage.setOnClickListener(null);
			}
		});
	}

	public void setPreview(PreviewCallback preview) {
		this.preview = preview;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// Attaches the new surface to the existing player so a prepared player can render on it.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Saves the position before stopping, so the next playPath prepares again from that point.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			playPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
		}
	}
}

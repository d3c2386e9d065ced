/*
 * Runs a live wallpaper that shows either a still image through LiveWallpaperView or a looping
 * video through MediaPlayer, chosen by the "is_wallpaper" pref, with the source taken from the
 * "video_path" pref. onCreateEngine builds a WallpaperEngine and keeps it in a shared field that
 * onVisibilityChanged repoints to the last engine shown; onStartCommand turns the "wallpaper_set"
 * intent extra into volume, reload and stop calls on that engine. In video mode, visibility
 * changes pause and resume playback and show or hide the floating window; in image mode they
 * repost the refresh runnable. StatService events mark lifetimes, visibility spans and daily use.
 */
package com.jalmelio.wallpaper.part.home.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.home.widget.FloatWindowManager;
import com.jalmelio.wallpaper.part.home.widget.LiveWallpaperView;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;
import com.tencent.stat.StatService;

import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

public class MovieLiveWallpaperServiceTest extends WallpaperService {

	/**
	 * The engine that onStartCommand commands go to; set by each onCreateEngine call and again
	 * whenever an engine becomes visible.
	 */
	private WallpaperEngine engine;

	@Override
	public void onCreate() {
		super.onCreate();
		Properties p = new Properties();
		p.setProperty("type", "create");
		// Begins the service lifetime timer; onDestroy ends it with the same key string, leading
		// space included, so the two must stay identical.
		StatService.trackCustomKVEvent(this, "wallpaper_service", p);
		StatService.trackCustomBeginKVEvent(this, " wallpaper_service_life_len", null);
	}


	class WallpaperEngine extends Engine {

		private String videoPath;
		private MediaPlayer player;
		private boolean isWallpaper;
		private Handler handler;
		/**
		 * Set only in onVideoPathChanged from the "pre_iswallpaper" pref; when true, startPlayer
		 * discards the current player and builds a new one on wrappedHolder.
		 */
		boolean previousIsWallpaper = false;
		private final SurfaceHolder surfaceHolder;
		private LiveWallpaperView renderer;
		private Runnable updateRunnable;
		/**
		 * Playback position in ms saved by pauseOnInvisible; onPrepared seeks here, so a video
		 * hidden at 12000 ms resumes from 12000 ms after the next prepare. Nothing resets it, so
		 * it also applies to a newly chosen video.
		 */
		private int seekPosition = 0;
		/**
		 * Set by a double tap that pauses; while true, resumeOnVisible does not restart playback,
		 * so a user pause survives the wallpaper being hidden and shown again.
		 */
		private boolean pausedByUser = false;
		/**
		 * Null until onSurfaceCreated wraps the engine's holder; startPlayer and onSurfaceCreated
		 * hand it to MediaPlayer.
		 */
		private SurfaceHolderWrapper wrappedHolder;
		private GestureDetector gestureDetector;

		public WallpaperEngine() {
			super();
			Log.i("aimoxiu", "WallpaperEngine======================");
			// Read here and again when onVideoPathChanged switches the display; the visibility and
			// playback checks read the prefs instead of this field.
			videoPath = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getString("video_path");
			isWallpaper = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getBoolean("is_wallpaper", false);

			// The gesture set is picked once from the mode read here: taps for video, fling for
			// image. onVideoPathChanged does not rebuild it, so gestures follow the mode the
			// engine was created in.
			if(!isWallpaper) {
				gestureDetector = new GestureDetector(MovieLiveWallpaperServiceTest.this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						Properties p = new Properties();
						p.setProperty("type", "SingleTapConfirmed");
						StatService.trackCustomKVEvent(MovieLiveWallpaperServiceTest.this, "wallpaper_service_click_event", p);
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						Properties p = new Properties();
						p.setProperty("type", "doubleTap");
						StatService.trackCustomKVEvent(MovieLiveWallpaperServiceTest.this, "wallpaper_service_click_event", p);

						// A double tap toggles playback. If start throws, as MediaPlayer does when
						// not in a startable state, startPlayer resets the player and prepares the
						// source again.
						if (player != null) {
							if (player.isPlaying()) {
								player.pause();
								pausedByUser = true;
							} else {
								pausedByUser = false;
								try {
									player.start();
								} catch (Exception e2) {
									startPlayer();
								}
							}
						}
						return true;
					}
				});
			}else{
				gestureDetector = new GestureDetector(MovieLiveWallpaperServiceTest.this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						Log.i("aimoxiu", "滚动啊啊=====distanceX===="+velocityX+"======distanceY===="+velocityY);
						if(renderer != null){
							renderer.canScrollHorizontally(1);
							// The fling velocity in pixels per second becomes the scroll offset
							// directly: a fling at -1500.7 px/s sets scrollX to -1500 after the
							// int cast.
							renderer.setScrollX((int) velocityX);
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
			}

			// Final for the engine's life; refreshWallpaper and onVideoPathChanged draw through
			// this holder rather than the one passed to the surface callbacks.
			surfaceHolder = getSurfaceHolder();

			// The renderer is built in both modes, before any surface exists, so refreshWallpaper
			// and the mode switches in onVideoPathChanged always have one to use.
			renderer = new LiveWallpaperView(getBaseContext());
			renderer.advanceFrame(surfaceHolder);

			// The Handler binds to the thread building the engine; this first post runs one
			// refreshWallpaper call when that thread's queue reaches it.
			handler = new Handler();
			createUpdateRunnable();
			handler.post(updateRunnable);

			// Offset notifications are enabled only on API 15 and above, the level
			// ICE_CREAM_SANDWICH_MR1 names.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				setOffsetNotificationsEnabled(true);

			}
		}

		private void createUpdateRunnable() {
			updateRunnable = new Runnable() {
				@Override
				public void run() {
					refreshWallpaper();
				}
			};
		}

		/**
		 * Reports the current bitmap's size to the renderer and, if the engine is visible, moves
		 * it to the next bitmap. It never reposts updateRunnable, so each post yields at most one
		 * refresh.
		 */
		private void refreshWallpaper() {
			if (renderer != null) {
				// Drops any pending post first, so a direct call from a surface callback is not
				// followed by a second queued refresh.
				handler.removeCallbacks(updateRunnable);

				// Each loadWallpaperBitmap call re-reads the pref and decodes again; the width and
				// height sent as the surface size, with format -1, come from those separate
				// decodes. Nothing is sent when decoding yields null.
				if (surfaceHolder != null && loadWallpaperBitmap() != null) {
					renderer.surfaceChanged(surfaceHolder, -1, loadWallpaperBitmap().getWidth(), loadWallpaperBitmap().getHeight());
				}
				if (isVisible()) {
					renderer.loadNextBitmap();
				}
			}
		}

		/**
		 * Decodes the image at the "video_path" pref. The URL stream is opened only when
		 * decodeFile throws; a null from decodeFile is returned as is, and null also comes back if
		 * both attempts fail.
		 */
		private Bitmap loadWallpaperBitmap() {
			String newPath = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getString("video_path");
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(newPath);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					bitmap =  BitmapFactory.decodeStream(new URL(newPath).openStream());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		public void onDestroy() {
			// Ends the per-source lifetime timer tagged with this engine's current mode, then
			// removes the pending refresh and releases the player so neither touches a destroyed
			// engine.
			Properties p = new Properties();
			p.setProperty("type", isWallpaper ? "wallpaper" : "video");
			StatService.trackCustomEndKVEvent(MovieLiveWallpaperServiceTest.this, "wallpaper_service_paper_life_len", p);
			handler.removeCallbacks(updateRunnable);
			if (player != null) {
				player.release();
				player = null;
			}
			super.onDestroy();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Only image mode reacts to size changes; in video mode MediaPlayer keeps drawing to
			// the wrapped holder it was given.
			if (isWallpaper) {
				Log.i("aimoxiu", "onSurfaceChanged======================");
				refreshWallpaper();
			}

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Log.i("aimoxiu", "onSurfaceCreated======================");
			// The wrapper is rebuilt for each new surface. In video mode the player created in
			// onCreate(SurfaceHolder) gets it as its display; in image mode the renderer is
			// refreshed and given the raw holder.
			wrappedHolder = new SurfaceHolderWrapper(holder);
			if (isWallpaper) {
				Log.i("aimoxiu", "onSurfaceCreated==================11====");
				refreshWallpaper();
				if (renderer != null) {
					renderer.surfaceCreated(holder);
				}
			} else {
				Log.i("aimoxiu", "onSurfaceCreated=================22=====");
				player.setDisplay(wrappedHolder);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		// >>>>>>>>>>>>>>> visibleEngine
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Commands go to the engine last shown, not to a closed preview.
			if (visible) {
				engine = this;
			}
			// Read from the prefs, as the playback checks do.
			boolean isWallpaper = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getBoolean("is_wallpaper", false);
			String newPath = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getString("video_path");
			Log.i("aimoxiu", "onVisibilityChanged=================newPath=====" + newPath);
			// Image mode only reposts the refresh when shown; video mode pauses or resumes and,
			// for the real wallpaper rather than a preview, shows or hides the floating window
			// when SettingActivity allows it.
			if (isWallpaper) {
				if (handler != null && visible) {
					handler.post(updateRunnable);
				}
			} else {
				if (visible) {
					trackDailyUse();
					resumeOnVisible();
				} else {
					pauseOnInvisible();
				}
				if (!isPreview()) {
					if (SettingActivity.canUseFloatWindow(MovieLiveWallpaperServiceTest.this)) {
						// API 23 and above use a different default for the "flow_close" pref; see
						// the two helpers below.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							updateFloatWindow(visible);
						}else {
							updateFloatWindowApi23(visible);
						}
					}

				}

			}
		}

		private void pauseOnInvisible() {

			boolean isWallpaper = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getBoolean("is_wallpaper", false);
			Properties p = new Properties();
			// Begin and end events share the key and build the type string the same way, so each
			// visible span pairs with its end. Nothing is saved below if the player is already
			// paused, for example by a double tap.
			p.setProperty("type", "visibile_" + (isWallpaper ? "wallpaper" : "video"));
			StatService.trackCustomEndKVEvent(MovieLiveWallpaperServiceTest.this, "wallpaper_service_in_visible", p);
			if (player != null && player.isPlaying()) {
				seekPosition = player.getCurrentPosition();
				player.pause();
			}
		}

		private void resumeOnVisible() {
			boolean isWallpaper = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getBoolean("is_wallpaper", false);
			Properties p = new Properties();
			p.setProperty("type", "visibile_" + (isWallpaper ? "wallpaper" : "video"));
			StatService.trackCustomBeginKVEvent(MovieLiveWallpaperServiceTest.this, "wallpaper_service_in_visible", p);
			// Resumes through a fresh prepare in startPlayer rather than player.start(), so the
			// source is reloaded each time the wallpaper is shown, unless the user paused it.
			if (!pausedByUser) {
				startPlayer();
			}
		}

		// <<<<<<<<<<<<<<< visibleEngine

		private void startPlayer() {
			// Builds playback from scratch: reset, data source from the videoPath field, looping,
			// then an asynchronous prepare whose callback seeks to seekPosition and starts. A null
			// player is replaced with a new one first.
			try {
				Log.i("aimoxiu", "=======mMediaPlayer==11========" + videoPath);
				if (player == null) {
					player = new MediaPlayer();
				}

				// Switching to image mode detaches the player from the surface, so here the old
				// player is released and a fresh one is bound to wrappedHolder.
				if (previousIsWallpaper) {
					Log.i("aimoxiu", "=======mMediaPlayer==11==00======");
					player.release();
					player = new MediaPlayer();
					player.setDisplay(wrappedHolder);
				}
				// reset returns the player to the idle state, which setDataSource requires even
				// when the player already held a source.
				player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Log.i("aimoxiu", "=======mMediaPlayer==11==aa======");

				player.setDataSource(videoPath);
				player.setLooping(true);
				Log.i("aimoxiu", "=======mMediaPlayer==11==bb======");
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.i("aimoxiu", "=======mMediaPlayer==11==00======");
						mp.seekTo(seekPosition);
						mp.setLooping(true);
						mp.start();
					}
				});
				// prepareAsync returns at once; playback begins only when onPrepared fires.
				player.prepareAsync();

				Log.i("aimoxiu", "=======mMediaPlayer==11==cc======");
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e("ygl", "壁纸播放出错");

						// Returning false lets MediaPlayer go on to its completion callback; none
						// is set here, so errors are only logged.
						return false;
					}
				});
				Log.i("aimoxiu", "=======mMediaPlayer==22========");
			} catch (Exception e) {
				// Any failure, such as a bad path in setDataSource, is logged and swallowed; the
				// player stays in whatever state it reached.
				e.printStackTrace();
				Log.i("aimoxiu", "=======mMediaPlayer==33========Exception:========== " + Log.getStackTraceString(e));
			}
		}

		/**
		 * The prefs must already hold the new values when action 3 arrives through onStartCommand,
		 * because they are read here.
		 */
		public void onVideoPathChanged() {
			String newPath = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getString("video_path");
			boolean newisWallpaper = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getBoolean("is_wallpaper", false);
			previousIsWallpaper = AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getBoolean("pre_iswallpaper", false);

			// When this engine had no source yet, a lifetime end event is also sent tagged with
			// the previous mode; the event tagged with the new mode follows in every case.
			if (TextUtils.isEmpty(videoPath)) {
				Properties p = new Properties();
				p.setProperty("type", previousIsWallpaper ? "wallpaper" : "video");
				StatService.trackCustomEndKVEvent(MovieLiveWallpaperServiceTest.this, "wallpaper_service_paper_life_len", p);

			}
			Properties p = new Properties();
			p.setProperty("type", newisWallpaper ? "wallpaper" : "video");
			StatService.trackCustomEndKVEvent(MovieLiveWallpaperServiceTest.this, "wallpaper_service_paper_life_len", p);

			// Nothing switches unless the path changes: a new "is_wallpaper" value with the same
			// path only sends the analytics events above, and the isWallpaper field keeps its old
			// value.
			if (!newPath.equals(videoPath)) {
				videoPath = newPath;
				isWallpaper = newisWallpaper;
				// Image branch: the renderer gets the surface again and a new Handler and runnable
				// post a refresh; the remaining steps run only on API 15 and above.
				if (newisWallpaper) {
					renderer.advanceFrame(surfaceHolder);
					handler = new Handler();
					createUpdateRunnable();
					handler.post(updateRunnable);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						setOffsetNotificationsEnabled(true);
						Log.i("aimoxiu", "newisWallpaper==========22============" + newisWallpaper + "=====preisWallpaper========" + previousIsWallpaper);
						// When coming from video mode, the player is detached before the renderer
						// takes over the surface, and stopped.
						if (!previousIsWallpaper && surfaceHolder != null && loadWallpaperBitmap() != null) {
							player.setDisplay(null);
							renderer.surfaceChanged(surfaceHolder, -1, loadWallpaperBitmap().getWidth(), loadWallpaperBitmap().getHeight());
						}
						// stopPlayer releases the player only if it is still playing; a paused
						// player is kept.
						if (!previousIsWallpaper) {
							stopPlayer();
						}
						refreshWallpaper();
						if (renderer != null) {
							renderer.surfaceCreated(surfaceHolder);
						}
					}
				} else {
					Log.i("aimoxiu", "newisWallpaper==========30============" + newisWallpaper);
					// Video branch: after image mode the renderer's surfaceCreated gets null, and
					// startPlayer, seeing previousIsWallpaper true, builds a new player on
					// wrappedHolder.
					if(previousIsWallpaper){
						if (wrappedHolder == null) {
							Log.i("aimoxiu", "newisWallpaper==========33============" + newisWallpaper);
						}
						renderer.surfaceCreated((SurfaceHolder) null);
					}
					startPlayer();
				}
			}
		}

		/**
		 * Sets both channels to v and calls start, so commands 1 and 2 also resume playback as
		 * well as changing the volume.
		 */
		public void setVolume(float v) {
			if (player != null) {
				player.setVolume(v, v);
				player.start();
			}
		}

		public void stopPlayer() {
			// A paused or unprepared player is left alone; only a playing one is stopped, released
			// and nulled, after which startPlayer creates a new one.
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
				player = null;
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Log.i("aimoxiu", "onCreate(SurfaceHolder surfaceHolder)======================");
			// A player exists from engine creation, before any surface; its initial volume follows
			// the "open_voice" pref, full when unset.
			player = new MediaPlayer();
			if (AppPrefs.getInstance(MovieLiveWallpaperServiceTest.this).getBoolean("open_voice", true)) {
				setVolume(1f);
			} else {
				setVolume(0f);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Touch events reach here only because onCreateEngine enabled them; the detector
			// picked in the constructor decides the reaction.
			gestureDetector.onTouchEvent(event);

		}

	}

	@Override
	public Engine onCreateEngine() {
		// Each new engine, preview or live, replaces the shared field, so onStartCommand targets
		// the newest until another one becomes visible.
		engine = new WallpaperEngine();
		engine.setTouchEventsEnabled(true);
		return engine;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Properties p = new Properties();
		p.setProperty("type", "destroy");
		StatService.trackCustomKVEvent(this, "wallpaper_service", p);
		StatService.trackCustomEndKVEvent(this, " wallpaper_service_life_len", null);

	}

	@TargetApi(Build.VERSION_CODES.M)
	private void updateFloatWindowApi23(boolean visible) {
		// Shows the small window only when visible and "flow_close" is true, which here defaults
		// to false when unset; otherwise hides it.
		if (visible && AppPrefs.getInstance(this).getBoolean("flow_close", false)) {
			FloatWindowManager.showSmallWindow(getApplicationContext());
		} else {
			FloatWindowManager.hideSmallWindow(getApplicationContext());
		}
	}

	private void updateFloatWindow(boolean visible) {
		// Same rule as updateFloatWindowApi23, except an unset "flow_close" counts as true here.
		if (visible && AppPrefs.getInstance(this).getBoolean("flow_close", true)) {
			FloatWindowManager.showSmallWindow(getApplicationContext());
		} else {

			FloatWindowManager.hideSmallWindow(getApplicationContext());
		}

	}

	/**
	 * Logs at most one visible event per day: the short locale date string is compared with
	 * "last_day_use" and, when they differ, stored and reported.
	 */
	private void trackDailyUse() {
		Date curDate = new Date();//获取当前时间
		curDate.setTime(System.currentTimeMillis());
		String dateStr = DateFormat.getDateInstance(DateFormat.SHORT).format(curDate);
		String saveDay = AppPrefs.getInstance(this).getString("last_day_use");
		if (!dateStr.equals(saveDay)) {//日用户
			AppPrefs.getInstance(this).putString("last_day_use", dateStr);
			boolean isWallpaper = AppPrefs.getInstance(this).getBoolean("is_wallpaper", false);
			Properties p = new Properties();
			p.setProperty("type", "visibile_" + (isWallpaper ? "wallpaper" : "video"));
			StatService.trackCustomKVEvent(this, "wallpaper_service", p);
		}
	}

	/**
	 * Passes every call through to the engine's holder except setKeepScreenOn, which it drops:
	 * MediaPlayer calls it on its display holder, and a wallpaper engine's holder throws
	 * UnsupportedOperationException for it.
	 */
	class SurfaceHolderWrapper implements SurfaceHolder {

		private SurfaceHolder holder;

		public SurfaceHolderWrapper(SurfaceHolder surfaceHolder) {
			this.holder = surfaceHolder;
		}

		@Override
		public void addCallback(Callback callback) {
			holder.addCallback(callback);
		}

		@Override
		public Surface getSurface() {
			return holder.getSurface();
		}

		@Override
		public Rect getSurfaceFrame() {
			return holder.getSurfaceFrame();
		}

		@Override
		public boolean isCreating() {
			return holder.isCreating();
		}

		@Override
		public Canvas lockCanvas() {
			return holder.lockCanvas();
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return holder.lockCanvas(dirty);
		}

		@Override
		public void removeCallback(Callback callback) {
			holder.removeCallback(callback);
		}

		@Override
		public void setFixedSize(int width, int height) {
			holder.setFixedSize(width, height);
		}

		@Override
		public void setFormat(int format) {
			holder.setFormat(format);
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public void setSizeFromLayout() {
			holder.setSizeFromLayout();
		}

		@Override
		public void setType(int type) {
			holder.setType(type);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			holder.unlockCanvasAndPost(canvas);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Codes from the "wallpaper_set" extra: 1 full volume, 2 mute, 3 reload source and mode, 4
		// stop playback and the service; 0, meaning absent, and other values do nothing. Commands
		// are dropped if no engine exists yet or the intent is null.
		if (engine != null && intent != null) {
			int action = intent.getIntExtra("wallpaper_set", 0);
			switch (action) {
				case 1:
					engine.setVolume(1f);
					break;
				case 2:
					engine.setVolume(0f);
					break;
				case 3:
					Log.i("aimoxiu", "WallpaperSet.CHANGE_VIDEO======================");
					engine.onVideoPathChanged();
					break;
				case 4:
					engine.stopPlayer();
					stopSelf();
					break;
				default:
					break;
			}
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so its command runs again.
		return START_REDELIVER_INTENT;
	}

}

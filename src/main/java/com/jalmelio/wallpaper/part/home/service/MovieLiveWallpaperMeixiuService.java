/*
 * Runs a live wallpaper that shows either a looping local video through MediaPlayer or, when the
 * is_wallpaper preference is set, an image drawn by LiveWallpaperView, both taken from the
 * video_path preference. The static engine field lets onStartCommand and screenReceiver steer the
 * current VideoEngine, and engines update it when shown. Engines share state through AppPrefs
 * keys, which also hold the flags that pair StatService begin and end events across engines. In
 * video mode, preparePlayer needs surfaceHolder, which onSurfaceCreated sets. Playback starts only
 * after the asynchronous prepare completes, and onPrepared then calls startPlayback.
 */
package com.jalmelio.wallpaper.part.home.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.service.RegisterLivepaperReciver;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.part.home.activity.PreviewScrollActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.widget.LiveWallpaperView;
import com.jalmelio.wallpaper.part.home.widget.FloatWindowManager;
import com.jalmelio.wallpaper.part.preview.util.VideoFileUtils;
import com.jalmelio.wallpaper.setting.activity.OnlyPxActivity;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;
import com.jalmelio.wallpaper.util.Logger;
import com.tencent.stat.StatService;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 视频动态壁纸
 */
public class MovieLiveWallpaperMeixiuService extends WallpaperService {


    /**
     * packageName and mainActivityClass form the explicit component that openMainScreen sets on
     * its intent, so the main screen is addressed by package and class name.
     */
    private static String packageName = WallpaperHelper.wallpaperPackage;
    private static String mainActivityClass = "com.jalmelio.wallpaper.part.home.activity.MainActivity";
    /**
     * onDestroy unregisters screenReceiver only while this flag is true, and it clears the flag
     * first.
     */
    private boolean receiverRegistered = false;
    /**
     * Target of onStartCommand and screenReceiver. onDestroy clears it after releasing its player,
     * and a null value makes onStartCommand ignore its commands.
     */
    private static VideoEngine engine;


    /**
     * Registered by RegisterLivepaperReciver, which the engine keeps running while the wallpaper
     * is visible.
     */
    public static final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen off, the video is paused, which keeps playPosition, and OnlyPxActivity
            // starts in a new task, because an activity started from a context that is not an
            // activity needs FLAG_ACTIVITY_NEW_TASK. On screen on, only a broadcast with a fixed
            // action goes out. Playback resumes through the engine's visibility callback instead.
            String strAction = intent.getAction();
            if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                Logger.logInfo("pww", "BroadcastReceiver=======ACTION_SCREEN_OFF=======");
                if (engine != null) {
                    engine.pausePlayback();
                }
                Intent i = new Intent(context, OnlyPxActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                Logger.logInfo("pww", "BroadcastReceiver=======ACTION_SCREEN_ON=======");
                context.sendBroadcast(new Intent("com.prisanex.only.FinishOnlyPxActivity"));
            }
        }
    };

    /**
     * Starts RegisterLivepaperReciver only when isServiceRunning finds no running instance of it
     * in the wallpaper package. onVisibilityChanged calls this on every change, whether the
     * wallpaper shows or hides.
     */
    private void ensureReceiverRunning(Context context) {


        // The string must equal RegisterLivepaperReciver's fully qualified class name, because
        // isServiceRunning compares class names as text.
        boolean isRunning = isServiceRunning(context, "com.jalmelio.wallpaper.common.service.RegisterLivepaperReciver");

        Logger.logInfo("wxq", "jobSerivce ----liveService is running " + isRunning);
        if (!isRunning) {
            Intent intentRegisterDynamicReceiver = new Intent(context,
                    RegisterLivepaperReciver.class);
            context.startService(intentRegisterDynamicReceiver);
        }
    }

    private void updateFloatWindow(boolean visible) {
        // flow_close defaults to true here. This variant runs below API 23, while
        // updateFloatWindowApi23 defaults to false and runs from 23 up. The window is hidden
        // whenever the wallpaper is not visible.
        if (visible && AppPrefs.getInstance(MovieLiveWallpaperMeixiuService.this).getBoolean("flow_close", true)) {
            FloatWindowManager.showSmallWindow(getApplicationContext());
        } else {
            FloatWindowManager.hideSmallWindow(getApplicationContext());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void updateFloatWindowApi23(boolean visible) {
        if (visible && AppPrefs.getInstance(MovieLiveWallpaperMeixiuService.this).getBoolean("flow_close", false)) {
            FloatWindowManager.showSmallWindow(getApplicationContext());
        } else {
            FloatWindowManager.hideSmallWindow(getApplicationContext());
        }
    }

    /**
     * The engine uses the enclosing service as its context for preferences, StatService and
     * activity starts.
     */
    public Context getServiceContext() {
        return MovieLiveWallpaperMeixiuService.this;
    }

    /**
     * Returns true only when a running service matches both serviceClass and
     * WallpaperHelper.wallpaperPackage. For example, a matching class name under another package
     * does not count, and the loop continues. An empty list returns false at once.
     */
    public boolean isServiceRunning(Context context, String serviceClass) {
        boolean running = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is capped at 100 entries, so a matching service beyond the cap is reported as
        // not running.
        List<ActivityManager.RunningServiceInfo> runningLists = activityManager.getRunningServices(100);
        Logger.logInfo("wxq", "--------jobService-----len " + runningLists.size());
        if (runningLists.size() <= 0) {
            return running;
        }
        for (int i = 0; i < runningLists.size(); i++) {
            String className = runningLists.get(i).service.getClassName().toString();
            String servicePackage = runningLists.get(i).service.getPackageName().toString();
            if (className != null && servicePackage != null && className.equals(serviceClass) && servicePackage.equals(WallpaperHelper.wallpaperPackage)) {
                running = true;
                Logger.logInfo("wxq", "--------jobService-----classN " + className + " ");
                break;
            }
        }
        return running;
    }

    @Override
    public void onCreate() {
        // Reports the service_create event once per service creation, paired in name with
        // service_destroy in onDestroy.
        super.onCreate();
        Properties prop = new Properties();
        prop.setProperty("type", "service_create");
        StatService.trackCustomKVEvent(this, "wallpaper_service", prop);
    }


    @Override
    public Engine onCreateEngine() {
        // Each call overwrites engine, as does each engine when it is shown. Commands and the screen
        // receiver therefore reach the engine created or shown last, of the running service.
        engine = new VideoEngine();
        engine.setTouchEventsEnabled(true);
        return engine;
    }

    @Override
    public void onDestroy() {
        // Releasing the player and clearing engine makes any later onStartCommand return before
        // touching an engine.
        super.onDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(screenReceiver);
        }
        Properties prop = new Properties();
        prop.setProperty("type", "service_destroy");
        StatService.trackCustomKVEvent(this, "wallpaper_service", prop);
        if (engine != null) {
            engine.releasePlayer();
            engine = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With no engine or no intent there is nothing to steer, and the intent is left
        // unprocessed.
        if (engine == null || intent == null) {
            return START_REDELIVER_INTENT;
        }
        Logger.logInfo("MtaSDK", "------onStartCommand " + intent.getExtras());
        int mode = intent.getIntExtra("wallpaper_set", 0);
        switch (mode) {
            case 1:
                // The volume set here can be replaced by applyVolume. For example, with open_voice
                // true, mode 2 mutes a playing player, but the next startPlayback from a paused
                // state calls applyVolume and restores level 1.
                engine.setVolumeLevel(1.0f);
                break;
            case 2:
                engine.setVolumeLevel(0.0f);
                break;
            case 3:
                Logger.logInfo("aimoxiu", "WallpaperSet.CHANGE_VIDEO======================");
                engine.refreshVideo();
                break;
            case 4:
                engine.releasePlayer();
                // The player is released before stopSelf, so its surface and audio focus are given
                // up even before the service is destroyed.
                MovieLiveWallpaperMeixiuService.this.stopSelf();
                break;
            case 5:
                engine.pausePlayback();
                break;
            case 6:
                engine.preparePlayer();
                break;

        }
        return START_REDELIVER_INTENT;
    }

    /**
     * One engine per onCreateEngine call, drawing in one of two modes: a MediaPlayer bound to the
     * wallpaper surface in video mode, or LiveWallpaperView bitmaps in image mode. Touch input
     * goes through gestureDetector, and visibility changes drive playback, redraws and StatService
     * tracking.
     */
    class VideoEngine extends Engine {


        /**
         * Path last loaded. refreshVideo compares a new video_path with it and reloads only when
         * they differ.
         */
        private String videoPath;
        /**
         * The is_wallpaper value read by refreshVideo, which becomes wallpaperMode when the path
         * changes.
         */
        private boolean pendingWallpaperMode;
        /**
         * Read from is_wallpaper at construction and again when refreshVideo switches the display.
         * The surface callbacks and refreshSurface branch on this copy, while visibility, tap and
         * player code re-read the preference.
         */
        private boolean wallpaperMode;
        /**
         * The pre_iswallpaper value read by refreshVideo, which decides whether the old player or
         * the old bitmaps are released.
         */
        boolean preWallpaperMode = false;
        private GestureDetector gestureDetector;
        private Runnable refreshRunnable;
        private Handler handler;
        private LiveWallpaperView liveView;
        /**
         * holder comes from getSurfaceHolder and is refilled lazily in isSurfaceValid.
         * surfaceHolder is set in onSurfaceCreated and is the one whose Surface the MediaPlayer
         * draws on.
         */
        private SurfaceHolder holder, surfaceHolder;
        private MediaPlayer mediaPlayer;
        private AudioManager audioManager;
        /**
         * Milliseconds saved by pausePlayback and sought to in onPrepared. releasePlayer resets it
         * to 0, so a released player starts again from the beginning.
         */
        private int playPosition = 0;
        private boolean paused = false;
        /**
         * True only between onPrepared and the next prepareAsync or release. It gates start and
         * setVolume, because MediaPlayer rejects those calls before it is prepared.
         */
        private boolean playable = false;
        /**
         * Copy of ugc_sys_num taken in onCreate(SurfaceHolder). The tracking gates let a system
         * wallpaper through only when it equals 2.
         */
        private int sysNum = 0;

        public VideoEngine() {
            super();
            // For a system wallpaper, each constructed engine increments ugc_sys_num, for example
            // from 1 to 2.
            boolean isSystem = getBoolPref("is_system", false);
            if (isSystem) {
                int num = getIntPref("ugc_sys_num", 0);
                putIntPref("ugc_sys_num", num + 1);
            }
            videoPath = getStringPref("video_path");
            wallpaperMode = getBoolPref("is_wallpaper", false);
            holder = getSurfaceHolder();
            // sysNum is still 0 during construction, so this call can begin the life event only
            // for a non-system wallpaper.
            startLifeTracking(wallpaperMode);
            // A single tap goes to handleSingleTap, and a double tap while visible reports an
            // event and calls switchByTap. In image mode a fling sets liveView's scrollX to the
            // horizontal velocity, so a fling at 1200 px/s sets scrollX to 1200. In video mode a
            // fling is consumed with no effect.
            gestureDetector = new GestureDetector(getServiceContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    handleSingleTap();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (isVisible()) {
                        trackKVEvent(new HashMap<String, String>() {{
                            put("type", "doubleTap");
                        }}, "wallpaper_service_click_event");
                        switchByTap();
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    boolean result;
                    if (wallpaperMode) {
                        if (liveView != null) {
                            liveView.canScrollHorizontally(1);
                            liveView.setScrollX((int) velocityX);
                        }
                        result = super.onFling(e1, e2, velocityX, velocityY);

                    } else {
                        result = true;
                    }
                    return result;

                }
            });
            liveView = new LiveWallpaperView(getServiceContext());
            // Only image mode draws a first frame here. Video mode waits for the surface
            // callbacks.
            if (wallpaperMode) {
                liveView.advanceFrame(holder);
            }
            // The handler is bound to the constructing thread's looper. The first refreshSurface
            // runs after construction and does nothing in video mode.
            handler = new Handler();
            createRefreshRunnable();
            handler.post(refreshRunnable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Lets the system report the wallpaper's offset changes to this engine.
                setOffsetNotificationsEnabled(true);
            }
        }

        private int getIntPref(String key, int def) {
            return AppPrefs.getInstance(getServiceContext()).getInt(key, def);
        }

        
        private String getStringPref(String key) {
            return AppPrefs.getInstance(getServiceContext()).getString(key);

        }

        private void putStringPref(String key, String value) {
            AppPrefs.getInstance(getServiceContext()).putString(key, value);
        }

        /**
         * Copies each map entry into a Properties object and starts a timed StatService event.
         * trackEndEvent and trackKVEvent use the same copying with their own StatService call.
         */
        private void trackBeginEvent(HashMap<String, String> params, String event) {
            Properties prop = new Properties();
            if (!params.isEmpty()) {
                for (String key : params.keySet()) {
                    prop.setProperty(key, params.get(key));
                }
            }
            StatService.trackCustomBeginKVEvent(getServiceContext(), event, prop);
        }

        /**
         * Begins the paper life event only if event_paper_life_begin is false, and only for a
         * non-system wallpaper or a system one with sysNum 2. Setting the flag makes begin and
         * endLifeTracking alternate across engines, and repeated calls do nothing while it is set.
         * For example, with is_system true and sysNum 1, nothing happens.
         */
        private void startLifeTracking(boolean isWallpaper) {
            boolean beginEvent = getBoolPref("event_paper_life_begin", false);
            boolean isSystem = getBoolPref("is_system", false);
            if ((!isSystem || (isSystem && sysNum == 2)) && !beginEvent) {
                Logger.logInfo("wxq", "life_len_start___" + (isWallpaper ? "wallpaper" : "video"));
                putBoolPref("event_paper_life_begin", true);
                trackBeginEvent(new HashMap<String, String>() {
                    {
                        put("type", isWallpaper ? "wallpaper" : "video");
                    }
                }, "wallpaper_service_paper_life_len");

            }
        }

        private boolean getBoolPref(String key, boolean def) {
            return AppPrefs.getInstance(getServiceContext()).getBoolean(key, def);
        }

        private void putIntPref(String key, int value) {
            AppPrefs.getInstance(getServiceContext()).putInt(key, value);
        }

        private void putBoolPref(String key, boolean value) {
            AppPrefs.getInstance(getServiceContext()).putBoolean(key, value);
        }


        private void trackEndEvent(HashMap<String, String> params, String event) {
            Properties prop = new Properties();
            if (!params.isEmpty()) {
                for (String key : params.keySet()) {
                    prop.setProperty(key, params.get(key));
                }
            }
            StatService.trackCustomEndKVEvent(getServiceContext(), event, prop);
        }

        /**
         * Mirrors startLifeTracking: it ends the event and clears the flag only when a begin is
         * recorded. The type comes from the argument, so callers pass the mode the event began
         * under.
         */
        private void endLifeTracking(boolean isWallpaper) {
            boolean beginEvent = getBoolPref("event_paper_life_begin", false);
            boolean isSystem = getBoolPref("is_system", false);
            if ((!isSystem || (isSystem && sysNum == 2)) && beginEvent) {
                Logger.logInfo("wxq", "life_len_end___" + (isWallpaper ? "wallpaper" : "video"));
                putBoolPref("event_paper_life_begin", false);
                trackEndEvent(new HashMap<String, String>() {
                    {
                        put("type", isWallpaper ? "wallpaper" : "video");
                    }
                }, "wallpaper_service_paper_life_len");
            }
        }

        private void trackKVEvent(HashMap<String, String> params, String event) {

            Properties prop = new Properties();
            if (!params.isEmpty()) {
                for (String key : params.keySet()) {
                    prop.setProperty(key, params.get(key));
                }
            }
            StatService.trackCustomKVEvent(getServiceContext(), event, prop);

        }

        /**
         * Time of this engine's last visible-event begin, held in memory. Null means none yet, so
         * the first begin is never delayed.
         */
        private Calendar lastVisibleTime = null;

        /**
         * Begins the visible event unless ugc_paper_started is already true. After a first begin
         * in this engine, another is skipped while fewer than 10 minutes have passed. For example,
         * with a begin at minute 0, becoming visible at minute 5 gives 5 − 10 = −5, which is
         * before 0, so the method returns. At minute 15 the result is 5, not before 0, so it
         * begins.
         */
        private void startVisibleTracking(boolean isWallpaper) {
            Calendar curVisibleTime = Calendar.getInstance();
            boolean beginTrack = getBoolPref("ugc_paper_started", false);
            if (!beginTrack) {
                if (lastVisibleTime != null) {
                    curVisibleTime.add(Calendar.MINUTE, -10);
                    if (curVisibleTime.before(lastVisibleTime)) {
                        return;
                    }
                }
                putBoolPref("ugc_paper_started", true);
                lastVisibleTime = Calendar.getInstance();
                trackBeginEvent(new HashMap<String, String>() {
                    {
                        put("type", "visibile_" + (isWallpaper ? "wallpaper" : "video"));
                    }
                }, "wallpaper_service_in_visible");
            }
        }

        /**
         * Ends and clears the event only if it was started, so an end is never sent without a
         * matching begin through these methods.
         */
        private void endVisibleTracking(boolean isWallpaper) {
            boolean beginTrack = getBoolPref("ugc_paper_started", false);
            if (beginTrack) {
                putBoolPref("ugc_paper_started", false);
                trackEndEvent(new HashMap<String, String>() {
                    {
                        put("type", "visibile_" + (isWallpaper ? "wallpaper" : "video"));
                    }
                }, "wallpaper_service_in_visible");
            }
        }

        /**
         * Milliseconds of the last accepted double tap. The value 0 means none yet.
         */
        private long lastSwitchTime = 0;

        /**
         * Accepts a double tap only when more than 2000 ms have passed since the last accepted
         * one. For example, taps at 10000 and 11500 ms leave the second ignored, and so does one
         * exactly 2000 ms later. Video mode opens the preview, and image mode opens the main
         * screen.
         */
        private void switchByTap() {
            boolean isWallpaperLocal = getBoolPref("is_wallpaper", false);
            long curSwitchTime = (new Date()).getTime();
            if (lastSwitchTime == 0 || ((curSwitchTime - lastSwitchTime) > 2000)) {
                lastSwitchTime = curSwitchTime;
                if (!isWallpaperLocal) {
                    openPreviewScreen();
                } else {
                    openMainScreen();
                }
            }
        }

        private void openPreviewScreen() {

            VideoBean videoBean = new VideoBean();
            String pathLocal = getStringPref("video_path");
            // LivePaperManager is initialised before reloadLocalVideos builds the list that is
            // searched below.
            LivePaperManager.init(getServiceContext());

            List<VideoBean> videos = VideoFileUtils.reloadLocalVideos(getServiceContext(), true);
            // Looks for the local video whose url equals video_path, with a null path compared as
            // an empty string. Without a match, the main screen opens instead.
            for (VideoBean bean : videos) {
                if (bean != null && bean.url != null) {
                    String pathLocals = pathLocal == null ? "" : pathLocal;
                    if (bean.url.equals(pathLocals)) {
                        videoBean = bean;
                        Logger.logInfo("wxq", "----path--" + pathLocal);
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(videoBean.url)) {
                openMainScreen();
                return;
            }

            // The matched bean is marked as a local live paper for the preview. REORDER_TO_FRONT
            // brings an existing preview activity forward instead of stacking another one.
            videoBean.isLocal = true;
            videoBean.isLivePaper = true;
            Logger.logInfo("wxq", "----videoBean---: " + videoBean.url);
            Intent intent = new Intent(getServiceContext(), PreviewScrollActivity.class);
            intent.putExtra("video", videoBean);
            intent.putExtra("from", "LIVE_PAPER_SERVICE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            MovieLiveWallpaperMeixiuService.this.startActivity(intent);

        }

        private void openMainScreen() {
            Intent intent = new Intent(getServiceContext(), MainActivity.class);
            // The explicit component replaces the class given to the constructor as the launch
            // target.
            intent.setComponent(new ComponentName(packageName, mainActivityClass));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MovieLiveWallpaperMeixiuService.this.startActivity(intent);

        }

        /**
         * Time of the last single tap. It is used only to log the elapsed time when the wallpaper
         * hides.
         */
        private long hiddenStartTime;

        private void handleSingleTap() {
            Logger.logInfo("wxq", "---onSingleTapConfirmed---time" + (new Date()).getTime());
            hiddenStartTime = (new Date()).getTime();
            // The flag lives in preferences, so onUserHidden in any engine of this app can cancel
            // the pending tap report.
            putBoolPref("ugc_event_wallpaper_hidden", false);
            // A new Handler on the touch thread runs the delayed check on that thread's looper.
            Handler handler = new Handler();
            // Only report the tap if the wallpaper was not hidden within the delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean hidden = getBoolPref("ugc_event_wallpaper_hidden", false);
                    if (!hidden) {
                        trackKVEvent(new HashMap<String, String>() {
                            {
                                put("type", "SingleTapConfirmed");
                            }
                        }, "wallpaper_service_click_event");
                    }
                }
            }, 500);
        }

        /**
         * Each call makes a new runnable. refreshSurface removes pending posts of the current one,
         * so queued redraws collapse into one.
         */
        private void createRefreshRunnable() {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshSurface();
                }
            };
        }

        private void refreshSurface() {

            // Only image mode draws here. It sizes liveView to the decoded image with format −1,
            // then draws the next bitmap only while visible.
            if (wallpaperMode && liveView != null) {
                handler.removeCallbacks(refreshRunnable);
                if (holder != null && loadWallpaperBitmap() != null) {
                    liveView.surfaceChanged(holder, -1, loadWallpaperBitmap().getWidth(), loadWallpaperBitmap().getHeight());
                }
                if (isVisible()) {
                    liveView.loadNextBitmap();
                }
            }
        }

        /**
         * Decodes the video_path file, which holds an image in image mode. The URL stream is tried
         * only if decodeFile throws. A file that merely fails to decode returns null without that
         * fallback, and null is also returned when both routes fail.
         */
        private Bitmap loadWallpaperBitmap() {
            String path = getStringPref("video_path");

            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    InputStream is = new URL(path).openStream();
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return bitmap;
        }

        /**
         * Marks the wallpaper hidden for the tap check, ends visible tracking under the current
         * mode and pauses any playing video.
         */
        private void onUserHidden() {
            Logger.logInfo("wxq", "---onhiddenToUser---time  " + ((new Date()).getTime() - hiddenStartTime));
            putBoolPref("ugc_event_wallpaper_hidden", true);
            endVisibleTracking(getBoolPref("is_wallpaper", false));
            pausePlayback();
        }

        /**
         * Only video mode starts playback here. Image mode redraws through the refreshRunnable
         * that onVisibilityChanged posts.
         */
        private void onUserVisible() {
            boolean isWallpaperLocal = getBoolPref("is_wallpaper", false);
            startVisibleTracking(isWallpaperLocal);
            startLifeTracking(isWallpaperLocal);
            if (!isWallpaperLocal) {
                startPlayback();
            }
        }

        /**
         * Reports at most one wallpaper_service event per day, keyed by the short date in the
         * default locale. For example, if the formatted date equals last_day_use, nothing is sent.
         * Otherwise the new date is stored first, then the event is sent.
         */
        private void reportDailyUse() {
            final Date date = new Date();
            date.setTime(System.currentTimeMillis());
            String current = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
            Logger.logInfo("dadi", "onVisibilityChanged=================nonewisWallpaper===current==" + current);
            final boolean isWallpaper = getBoolPref("is_wallpaper", false);
            Logger.logInfo("wxq", "---wallpaper--visible----isWallpaper--" + isWallpaper);
            if (!current.equals(getStringPref("last_day_use"))) {
                putStringPref("last_day_use", current);
                trackKVEvent(new HashMap<String, String>() {
                    {
                        put("type", "live_" + (isWallpaper ? "wallpaper" : "video"));
                    }
                }, "wallpaper_service");
            }
        }

        /**
         * Fetches holder if it was not yet taken, then returns true only for an existing and valid
         * Surface. startPlayback and preparePlayer both depend on this check.
         */
        private boolean isSurfaceValid() {
            if (holder == null) {
                holder = getSurfaceHolder();
            }
            if (holder != null) {
                Surface surface = holder.getSurface();
                if (surface != null && surface.isValid()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs for command 3. It re-reads the path and modes, moves the life event from the
         * previous mode to the new one, and reloads only for a non-empty path that differs from
         * videoPath. Image mode redraws and rebuilds the refresh handler, releasing the player if
         * the previous mode was video. Video mode releases the player, drops the bitmaps if the
         * previous mode was image, and prepares the new video.
         */
        public void refreshVideo() {
            String path = getStringPref("video_path");
            pendingWallpaperMode = getBoolPref("is_wallpaper", false);
            preWallpaperMode = getBoolPref("pre_iswallpaper", false);
            Logger.logInfo("wxq", "---change_path__begin__==");
            // Ending first clears event_paper_life_begin, so the following begin can fire. In the
            // reverse order, the begin would find the flag set and skip.
            endLifeTracking(preWallpaperMode);
            startLifeTracking(pendingWallpaperMode);
            Logger.logInfo("wxq", "---change_path__end__==");
            if (path != null && !TextUtils.isEmpty(path)) {
                // A path equal to videoPath reloads nothing, though the tracking above has already
                // run.
                if (path == null || !path.equals(videoPath)) {
                    videoPath = path;
                    wallpaperMode = pendingWallpaperMode;
                    if (pendingWallpaperMode) {
                        liveView.advanceFrame(holder);
                        // A fresh handler and runnable replace the old ones before the redraw is
                        // posted.
                        handler = new Handler();
                        createRefreshRunnable();
                        handler.post(refreshRunnable);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            setOffsetNotificationsEnabled(true);
                        }
                        if (!preWallpaperMode) {
                            releasePlayer();
                        }
                        refreshSurface();
                        if (liveView != null) {
                            liveView.surfaceCreated(holder);
                        }
                    } else {
                        Logger.logInfo("aimoxiu", "newisWallpaper==========30============"
                                + pendingWallpaperMode + "========preisWallpaper======="
                                + preWallpaperMode);
                        // Releasing resets playPosition to 0, so the new video starts from its
                        // beginning once preparePlayer loads videoPath.
                        releasePlayer();
                        if (preWallpaperMode) {
                            if (liveView != null) {
                                liveView.releaseBitmaps();
                                liveView.surfaceCreated((SurfaceHolder) null);
                            }
                            startLifeTracking(pendingWallpaperMode);
                        }
                        preparePlayer();
                    }
                }
            }
        }

        /**
         * Does nothing until the player is prepared. It then resumes playback if visible,
         * otherwise pauses, and any exception from either call is discarded.
         */
        public void setVolumeLevel(float level) {
            if (playable && mediaPlayer != null) {
                mediaPlayer.setVolume(level, level);
                try {
                    if (isVisible()) {
                        startPlayback();
                    } else {
                        pausePlayback();
                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * The saved position lets onPrepared seek back after a later prepare. If the player is not
         * playing, nothing changes.
         */
        public void pausePlayback() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
            }
        }

        /**
         * Playback needs a visible wallpaper and a valid surface. A missing player is created
         * here, but its prepare is asynchronous, so playable is still false and the start happens
         * when onPrepared calls this method again. Checking playable first also keeps a player
         * that is still null from being dereferenced.
         */
        public void startPlayback() {
            Logger.logInfo("wxq", "startVideo  --- isVisible " + isVisible() + " surface_enable: "
                    + isSurfaceValid() + " isPlayAble " + playable);
            if (isVisible() && isSurfaceValid()) {
                if (mediaPlayer == null) {
                    preparePlayer();
                }
                if (playable && !mediaPlayer.isPlaying()) {
                    try {
                        applyVolume();
                        // Transient audio focus is requested on the music stream, and the player
                        // starts whether or not focus is granted.
                        int requestAudioFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                        if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            Logger.logInfo("wxq", "----start---");
                            mediaPlayer.start();

                        } else {
                            mediaPlayer.start();
                            Logger.logInfo("wxq", "----start--2-");
                        }
                    } catch (Exception e) {
                        Logger.logInfo("wxq", "start -err");
                        e.printStackTrace();
                    }
                }
            }
        }

        public void preparePlayer() {
            // Prepares only in video mode with a valid surface. The player and audioManager are
            // created once, then reused through reset for each new data source.
            if (isSurfaceValid() && !getBoolPref("is_wallpaper", false)) {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setWakeMode(getServiceContext(), PowerManager.PARTIAL_WAKE_LOCK);
                        audioManager = (AudioManager) getServiceContext().getSystemService(
                                Context.AUDIO_SERVICE);
                    }
                    Logger.logInfo("wxq", "---- play Video create ===  " + videoPath);
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(videoPath);

                    mediaPlayer.setSurface(surfaceHolder.getSurface());
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepareAsync();
                    // playable stays false from here until onPrepared, so start and volume calls
                    // wait for it.
                    playable = false;
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer md) {
                            // Resumes at the saved position, which is 0 after a release, applies
                            // the open_voice volume and starts if still visible.
                            playable = true;
                            md.seekTo(playPosition);
                            md.setLooping(true);
                            applyVolume();
                            startPlayback();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Logger.logError("ygl", "壁纸播放出错");
                            // Returning false marks the error as unhandled, so MediaPlayer goes on
                            // to call an OnCompletionListener, and none is set here.
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logInfo("aimoxiu", "=======mMediaPlayer==33========Exception:========== ");
                }
            }
        }

        /**
         * open_voice defaults to true, giving volume 1. False gives 0, and the level is applied
         * only to a prepared player.
         */
        public void applyVolume() {
            boolean voice = getBoolPref("open_voice", true);
            float level = voice ? 1f : 0f;
            if (playable && mediaPlayer != null) {
                mediaPlayer.setVolume(level, level);
            }
        }

        /**
         * Clears playable and playPosition first, then stops, detaches the display, resets and
         * releases the player. Audio focus is abandoned even if those steps throw. audioManager is
         * created together with the player, so it is set whenever mediaPlayer is.
         */
        public void releasePlayer() {
            if (mediaPlayer != null) {
                try {
                    playPosition = 0;
                    playable = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();

                    }
                    mediaPlayer.setDisplay(null);
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                audioManager.abandonAudioFocus(focusListener);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            preparePlayer();
            applyVolume();
            // sysNum is read here, after the constructor's increment, so the gates in this engine
            // see the updated count.
            sysNum = getIntPref("ugc_sys_num", 0);
            boolean serviceState = getBoolPref("ugc_service_state", false);
            boolean isSystem = getBoolPref("is_system", false);
            // ugc_service_state pairs this begin with the end in onDestroy, so at most one service
            // life event is open at a time. Both calls use the same event name.
            if ((!isSystem || (isSystem && sysNum == 2)) && !serviceState) {
                Logger.logInfo("wxq", "----create----_is_system___" + isSystem + "___num__" + sysNum);
                putBoolPref("ugc_service_state", true);
                StatService.trackCustomBeginKVEvent(getServiceContext(), " wallpaper_service_life_len", null);
            }


        }

        @Override
        public void onDestroy() {
            // The life event is ended under the current is_wallpaper value, and only if a path was
            // ever loaded.
            if (!TextUtils.isEmpty(videoPath)) {
                wallpaperMode = getBoolPref("is_wallpaper", false);
                endLifeTracking(wallpaperMode);
            }
            boolean serviceState = getBoolPref("ugc_service_state", false);
            boolean isSystem = getBoolPref("is_system", false);
            if ((!isSystem || (isSystem && sysNum == 2)) && serviceState) {
                Logger.logInfo("wxq", "----destory----_is_system___" + isSystem + "___num__" + sysNum);
                putBoolPref("ugc_service_state", false);

                StatService.trackCustomEndKVEvent(getServiceContext(), " wallpaper_service_life_len", null);
            }
            // The player is released last, after the tracking that reads preferences.
            releasePlayer();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            Logger.logInfo("wxq", "----surface--change----");
            // Image mode redraws at the new size. Video mode binds the player to the Surface of
            // the stored surfaceHolder field, not the parameter.
            if (wallpaperMode) {
                Logger.logInfo("aimoxiu", "onSurfaceChanged======================");
                refreshSurface();
            } else {
                if (mediaPlayer == null) {
                    preparePlayer();
                }
                mediaPlayer.setSurface(this.surfaceHolder.getSurface());
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The holder must be stored before preparePlayer, because preparePlayer hands
            // surfaceHolder's Surface to the player.
            this.surfaceHolder = holder;
            Logger.logInfo("wxq", "----surface--create---");
            if (wallpaperMode) {
                refreshSurface();
                if (liveView != null) {
                    liveView.surfaceCreated(holder);
                }
            } else {
                if (mediaPlayer == null) {
                    preparePlayer();
                }
                mediaPlayer.setSurface(surfaceHolder.getSurface());
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The player is released before the surface goes away. Because that resets
            // playPosition, the video restarts from the beginning when a new surface arrives.
            releasePlayer();
            super.onSurfaceDestroyed(holder);
            Logger.logInfo("wxq", "----surface--destory----");
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Every touch event goes to gestureDetector, which needs the full event stream to tell
            // single taps, double taps and flings apart.
            gestureDetector.onTouchEvent(event);
        }


        /**
         * Reacts to audio focus: a transient loss pauses, and a gain prepares a missing player or
         * resumes a paused one with the open_voice volume. A permanent loss pauses and gives up
         * focus, so the player resumes only after a later startPlayback requests focus again.
         */
        AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        Log.i("wxq", "- ------ focuesChange---- pause-- 1");

                        mediaPlayer.pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (mediaPlayer == null) {
                        preparePlayer();
                    } else if (!mediaPlayer.isPlaying()) {
                        applyVolume();
                        Logger.logInfo("wxq", "- ------ focuesChange---- start");
                        startPlayback();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        Logger.logInfo("wxq", "- ------ focuesChange---- stop -- 1");
                    }
                    audioManager.abandonAudioFocus(focusListener);
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (mediaPlayer.isPlaying()) {
                        Logger.logInfo("wxq", "- ------ focuesChange---- stop -- 2");
                        mediaPlayer.pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_NONE) {
                    if (mediaPlayer.isPlaying()) {
                        Logger.logInfo("wxq", "- ------ focuesChange---- stop -- 3");
                        mediaPlayer.pause();
                    }
                }
            }
        };


        @Override
        public void onVisibilityChanged(boolean visible) {
            // The mode is re-read from preferences on each change rather than taken from
            // wallpaperMode.
            super.onVisibilityChanged(visible);
            // A closed preview leaves the commands to the wallpaper shown again.
            if (visible) {
                engine = this;
            }

            // The receiver service is checked on every visibility change, so it is restarted if it
            // has stopped.
            ensureReceiverRunning(getServiceContext());
            boolean isWallpaperLocal = getBoolPref("is_wallpaper", false);
            if (isWallpaperLocal) {
                // Image mode reacts only when handler is non-null. When visible, it reports daily
                // use, posts a redraw and starts tracking.
                if (handler != null) {
                    if (visible) {
                        Logger.logInfo("dadi", "onVisibilityChanged========visible====mm=====nonewisWallpaper=====" + visible);
                        reportDailyUse();
                        handler.post(refreshRunnable);
                        onUserVisible();
                    } else {
                        onUserHidden();
                    }
                }
            } else {
                if (visible) {
                    reportDailyUse();
                    onUserVisible();
                } else {
                    onUserHidden();
                }
                // A preview engine never touches the float window. Otherwise the window follows
                // visibility when SettingActivity allows it, with the API level choosing the
                // variant and thereby the default of flow_close.
                if (!isPreview()) {
                    if (SettingActivity.canUseFloatWindow(MovieLiveWallpaperMeixiuService.this)) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            updateFloatWindow(visible);
                        } else {
                            updateFloatWindowApi23(visible);
                        }
                    }
                }
            }
        }
    }
}

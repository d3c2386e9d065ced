/*
 * Process-wide setup. On creation it installs leak detection, publishes the app through a static
 * instance and prepares live wallpaper storage only in the main process. It then starts the
 * download client, two statistics libraries and push messaging. It also owns one video caching
 * proxy, built lazily, that other code reaches through getVideoCache. Process names from
 * ActivityManager decide which steps run in which process.
 */
package com.jalmelio.wallpaper.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.jalmelio.wallpaper.common.net.MobileInfo;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.sdk.statistics.Statistics;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.xiaomi.mipush.sdk.g;

import java.io.File;
import java.util.List;

public class AppApplication extends Application {

    public static String logTag = "mipush";
    private static String mipushAppId = "YOUR_MIPUSH_APP_ID";
    private static String mipushAppKey = "YOUR_MIPUSH_APP_KEY";
    /**
     * Set in onCreate before LivePaperManager.init. It stays null in the leak analyzer process,
     * where onCreate returns early.
     */
    public static AppApplication instance;
    /**
     * Built on the first getVideoCache call, not in onCreate.
     */
    private HttpProxyCacheServer videoCache;

    /**
     * Makes the cache folder if it is missing, then caps the cache at 1024*1024*1024 =
     * 1,073,741,824 bytes. Each cached file is named by the MD5 of its URL, so a given URL maps to
     * the same file on every run.
     */
    private HttpProxyCacheServer createVideoCache() {
        File cacheDir = new File(Constants.StoragePaths.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024L * 1024 * 1024)
                .cacheDirectory(cacheDir)
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        return Md5Utils.md5(url);
                    }
                })
                .build();
    }

    /**
     * Works from any Context of this app because it goes through the application context. The
     * first call builds the proxy and stores it, and later calls return that same proxy. The cache
     * folder path comes from Constants, so LivePaperManager.init must already have run in this
     * process.
     */
    public static HttpProxyCacheServer getVideoCache(Context context) {
        AppApplication app = (AppApplication) context.getApplicationContext();
        return app.videoCache == null ? (app.videoCache = app.createVideoCache()) : app.videoCache;
    }

    private void setupStatistics(boolean testMode) {
        // Test mode only turns debug output on. Otherwise debug is off, uncaught exceptions are
        // captured and reports are sent every 10 minutes. The crash handler and callback below are
        // installed in both modes.
        if (testMode) {
            StatConfig.setDebugEnable(true);
        } else {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
            StatConfig.setSendPeriodMinutes(10);
        }

        // Java 异常捕获开关
        StatCrashReporter.getStatCrashReporter(getApplicationContext()).setJavaCrashHandlerStatus(true);

        // Crash 上报处理回调
        StatCrashReporter.getStatCrashReporter(getApplicationContext()).addCrashCallback(new StatCrashCallback() {
            @Override
            public void onJavaCrash(Thread thread, Throwable throwable) {
                Log.d("Test", "Java crash happened, thread: " + thread + ",Throwable:" + throwable.toString());
            }

            @Override
            public void onJniNativeCrash(String tombstoneMsg) {
                Log.d("Test", "Native crash happened, tombstone message:" + tombstoneMsg);
            }
        });
    }

    /**
     * Matches this process's pid against the running-process list. It returns null when that list
     * is null or has no named match. onCreate compares the result with the package name to find
     * the main process.
     */
    private String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == Process.myPid() && processInfo.processName != null) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    /******************
     * Statistics
     *********************/
    private void initUmengChannel() {
        String channel = MobileInfo.getMetaData(
                getApplicationContext(), "UMENG_CHANNEL");
        // A missing or empty channel entry in the manifest meta-data falls back to "default".
        if (channel == null || channel.equals("")) {
            channel = "default";
        }
        Statistics.setUploadEnabled(false);
        Statistics.setLogEnabled(false);

        Statistics.setChildChannel(channel);
        Statistics.init(this, "YOUR_STATISTICS_APP_KEY");
        Statistics.setDelayInterval(1);
        Statistics.setMaxCacheCount(5);
        Statistics.setPrefs("launcher.preferences.wallpaper",
                "wallpaper_first_install_time");
    }


    private void initTencentStat() {
        StatService.setContext(this);
        // Always passes test mode, so the periodic sending branch of setupStatistics is not taken
        // from here.
        setupStatistics(true);
        StatService.registerActivityLifecycleCallbacks(this);
    }

    private void initMiPush() {
        // The registration call below runs only in the main process, while the log hook after it
        // is installed in every process that reaches here.
        if (isMainProcess()) {
            g.a(this, mipushAppId, mipushAppKey);
        }

        // Both callback forms, with and without a Throwable, go to Log.d under logTag.
        com.xiaomi.mipush.sdk.f.a(this, new com.xiaomi.channel.commonutils.b.a() {

            @Override
            public void a(String content, Throwable t) {
                Log.d(logTag, content, t);
            }

            @Override
            public void a(String content) {
                Log.d(logTag, content);
            }
        });
    }

    /**
     * Unlike getCurrentProcessName, it compares the matching entry's name with the package name
     * directly. It returns false when no entry matches.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The leak analyzer runs in its own process. Returning here keeps that process from
        // running the rest of the app setup.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);

        // Must be set before LivePaperManager.init, because its video migration reads
        // AppApplication.instance.
        instance = this;

        // Storage root, migration and item width are set up only in the main process. In other
        // processes livePaperDir stays null.
        if (getPackageName().equals(getCurrentProcessName(this))) {
            LivePaperManager.init(getApplicationContext());
        }

        DownloadClient.init(getApplicationContext(), false);

        initUmengChannel();
        initTencentStat();
        initMiPush();
    }
}

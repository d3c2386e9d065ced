package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;

import com.jalmelio.sdk.statistics.handler.EventHandler;
import com.jalmelio.sdk.statistics.handler.HandlerFactory;
import com.jalmelio.sdk.statistics.pb.model.Event;
import com.jalmelio.sdk.statistics.scheduler.delay.DelayDataScheduler;
import com.jalmelio.sdk.statistics.strategy.ReportStrategy;
import com.jalmelio.sdk.statistics.strategy.StrategyFactory;

import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The statistics SDK's entry: the app configures it once at start and records events through it. An
 * event is kept in the database and reported by the strategy StrategyFactory picks; with uploads
 * disabled it is only kept.
 */
public final class Statistics {

    private static final Executor worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable job) {
            Thread thread = new Thread(job, "statistics");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Statistics() {
    }

    /**
     * Keeps the context and the app key, and sets the night alarms that report the delayed records.
     */
    public static void init(Context context, String appKey) {
        Config.setContext(context.getApplicationContext());
        Config.setAppKey(appKey);
        new DelayDataScheduler().scheduleDelayDataPolling();
    }

    public static void setUploadEnabled(boolean enabled) {
        Config.setUploadEnabled(enabled);
    }

    public static void setLogEnabled(boolean enabled) {
        Config.setLogEnabled(enabled);
    }

    public static void setChildChannel(String channel) {
        Config.setChildChannel(channel);
    }

    /**
     * @param minutes the time between two timed reports
     */
    public static void setDelayInterval(int minutes) {
        Config.setDelayInterval(minutes * DateUtils.MINUTE_IN_MILLIS);
    }

    public static void setMaxCacheCount(int count) {
        Config.setMaxCacheCount(count);
    }

    /**
     * Names the preferences file and key where the app keeps its first-install time.
     */
    public static void setPrefs(String prefsName, String key) {
        Config.setPrefs(prefsName, key);
    }

    /**
     * Keeps an event; the strategy of the hour reports the kept ones when it is due.
     */
    public static void onEvent(final String name, final LinkedHashMap<String, String> params) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ReportStrategy strategy = new StrategyFactory().createTimeAwareStrategy();
                record(new Event(name, params), strategy, strategy.getType(),
                        new HandlerFactory().createCacheHandler());
            }
        });
    }

    /**
     * Reports an event at once; if that fails it is kept until the network returns. With uploads
     * disabled it is kept as a cache row.
     */
    public static void onEventNow(final String name, final LinkedHashMap<String, String> params) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ReportStrategy strategy = new StrategyFactory().createImmediateStrategy();
                if (Config.isUploadEnabled()) {
                    record(new Event(name, params), strategy, strategy.getType(),
                            new HandlerFactory().createNoopHandler());
                } else {
                    record(new Event(name, params), strategy, 0, new HandlerFactory().createCacheHandler());
                }
            }
        });
    }

    private static void record(Event event, ReportStrategy strategy, int type, EventHandler handler) {
        EventBatch batch = new EventBatch(type, event);
        handler.handle(batch);
        if (Config.isUploadEnabled() && strategy.shouldReport(batch)) {
            strategy.onAdd(batch);
        }
    }

    /**
     * Runs a job off the main thread, where the network may not be used; on another thread at once.
     */
    static void runInBackground(Runnable job) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            worker.execute(job);
        } else {
            job.run();
        }
    }
}

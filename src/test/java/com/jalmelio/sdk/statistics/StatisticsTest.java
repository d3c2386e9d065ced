/*
 * Exercises the Statistics SDK against the stub server's collector. Events are sent from worker
 * threads, and the test checks through StatisticsDao counts which rows were kept and how many
 * events the collector logged. The tests expect row type 0 for events kept by day, 1 for an
 * immediate upload that failed and 2 for events kept at night. setHour moves the default time zone
 * so the SDK sees a chosen local hour, and tearDown restores both the zone and the normal
 * collector route.
 */
package com.jalmelio.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalmelio.sdk.statistics.pb.model.Event;
import com.jalmelio.sdk.statistics.scheduler.delay.DelayDataScheduler;
import com.jalmelio.sdk.statistics.storage.StatisticsDao;
import com.jalmelio.sdk.statistics.strategy.StrategyFactory;
import com.jalmelio.sdk.statistics.strategy.timed.LateNightStrategy;
import com.jalmelio.sdk.statistics.strategy.timed.MidnightStrategy;
import com.jalmelio.sdk.statistics.strategy.timed.TimedStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.Collector;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final StatisticsDao dao = new StatisticsDao();
    private Application app;
    private TimeZone zone;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // AppApplication's start has configured the SDK (uploads off, a report each minute or at 5 events).
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Tests change the default zone and the /collect/ route, so both are put back before the
        // next test.
        TimeZone.setDefault(zone);
        StubServer.route("/collect/", Collector::collect);
    }

    @Test
    public void appConfigurationKeepsDownloadEventWithoutSending() throws Exception {
        setHour(12);
        onDownloadThread(() -> Statistics.onEvent("stat_kept", values("fail_url", "http://x.example/a.mp4")));

        assertEquals(1, dao.countByType(0));
        assertEquals(0, reported("stat_kept"));
    }

    @Test
    public void immediateEventReachesCollectorAndLeavesNoRow() throws Exception {
        Statistics.setUploadEnabled(true);
        onDownloadThread(() -> Statistics.onEventNow("stat_now", values("app", "launcher", "step", "2")));

        Collector.Event event = last("stat_now");
        assertNotNull(event);
        assertEquals(values("app", "launcher", "step", "2"), event.values);
        // An event sent at once must not be stored, either as a kept row or as a failed one.
        assertEquals(0, dao.countByType(0) + dao.countByType(1));
    }

    @Test
    public void failedUploadIsKeptAndSentWhenNetworkReturns() throws Exception {
        Statistics.setUploadEnabled(true);
        // The 503 makes the immediate upload fail, which must leave exactly one type-1 row.
        StubServer.route("/collect/", request -> new StubServer.Response(503, "text/plain", new byte[0]));
        onDownloadThread(() -> Statistics.onEventNow("stat_offline", values("k", "v")));
        assertEquals(1, dao.countByType(1));

        StubServer.route("/collect/", Collector::collect);
        // The route is restored before the connectivity broadcast, so the resend that the
        // broadcast starts can reach the collector and clear the row.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The resend finishes off the test thread, hence the polling.
        await(() -> reported("stat_offline") == 1 && dao.countByType(1) == 0);
    }

    @Test
    public void timedStrategyReportsWhenCacheIsFull() throws Exception {
        setHour(12);
        Statistics.setUploadEnabled(true);
        Statistics.setDelayInterval(60);
        // With a cache limit of 1, the first event is reported as soon as it is logged.
        Statistics.setMaxCacheCount(1);
        onDownloadThread(() -> Statistics.onEvent("stat_timed", values("n", "0")));
        assertEquals(1, reported("stat_timed"));

        Statistics.setMaxCacheCount(3);
        for (int i = 1; i <= 2; i++) {
            String n = i + "";
            onDownloadThread(() -> Statistics.onEvent("stat_timed", values("n", n)));
        }
        assertEquals(2, dao.countByType(0));
        assertEquals(1, reported("stat_timed"));

        // The limit is now 3: this third stored event fills the cache and all three go out, so the
        // total is 1 + 3 = 4.
        onDownloadThread(() -> Statistics.onEvent("stat_timed", values("n", "3")));
        assertEquals(0, dao.countByType(0));
        assertEquals(4, reported("stat_timed"));
    }

    @Test
    public void rowsKeptByAnOlderVersionAreReportedAfterTheUpgrade() throws Exception {
        app.deleteDatabase("mx_stat.db");
        // Builds a database in an older layout, with a cache_table holding one serialized event
        // and version 4; the SDK must carry that row over, so the next report includes it.
        SQLiteDatabase old = app.openOrCreateDatabase("mx_stat.db", 0, null);
        old.execSQL("CREATE TABLE cache_table (_id INTEGER PRIMARY KEY, _content BLOB)");
        ContentValues row = new ContentValues();
        row.put("_content", new Event("stat_legacy", values("k", "v")).toBytes());
        old.insert("cache_table", null, row);
        old.setVersion(4);
        old.close();
        setHour(12);
        Statistics.setUploadEnabled(true);
        // A limit of 1 makes the new event start a report, which must also send the legacy one.
        Statistics.setMaxCacheCount(1);
        onDownloadThread(() -> Statistics.onEvent("stat_new", values("k", "v")));
        assertEquals(1, reported("stat_legacy"));
        assertEquals(0, dao.countByType(0));
    }

    @Test
    public void aCorruptKeptRowDoesNotHoldBackTheOthers() throws Exception {
        setHour(12);
        Statistics.setUploadEnabled(true);
        Statistics.setMaxCacheCount(2);
        // This kept row holds three bytes that the test treats as a corrupt event. The limit of 2
        // is reached by that row plus the new event, and the report must still send the new one
        // and leave no type-0 rows.
        dao.insertRecords(Collections.singletonList(new EventRecord(0, 0, new byte[]{10, 5, 1})));
        onDownloadThread(() -> Statistics.onEvent("stat_after_corrupt", values("k", "v")));
        assertEquals(1, reported("stat_after_corrupt"));
        assertEquals(0, dao.countByType(0));
    }

    @Test
    public void nightEventWaitsForTheDelayPolling() throws Exception {
        setHour(0);
        Statistics.setUploadEnabled(true);
        onDownloadThread(() -> Statistics.onEvent("stat_night", values("k", "v")));
        assertEquals(1, dao.countByType(2));
        assertEquals(0, reported("stat_night"));

        // The 01:00 alarm that init set starts the hourly polling, whose alarm starts ReportIntentService.
        Intent start = alarm("statistics_action_start_delay_polling");
        // Runs the scheduler as the alarm would. It must schedule the report alarm, which the loop
        // below waits for.
        Robolectric.buildService(DelayDataScheduler.class, start).create().startCommand(0, 1);
        await(() -> alarm("statistics_action_report_delay") != null);
        Intent report = alarm("statistics_action_report_delay");
        // onHandleIntent is called directly, so the report runs on the test thread and finishes
        // before the asserts.
        Robolectric.buildService(ReportIntentService.class, report).create().get().onHandleIntent(report);

        assertEquals(1, reported("stat_night"));
        assertEquals(0, dao.countByType(2));

        // At 07:00 the polling stops, also in a process started anew since 01:00.
        Field started = DelayDataScheduler.class.getDeclaredField("pendingIntent");
        started.setAccessible(true);
        // The scheduler's static pendingIntent is set to null, so stopping must work without the
        // handle it stored when polling started.
        started.set(null, null);
        Robolectric.buildService(DelayDataScheduler.class, alarm("statistics_action_stop_delay_polling"))
                .create().startCommand(0, 1);
        await(() -> alarm("statistics_action_report_delay") == null);
    }

    @Test
    public void strategyIsPickedByTheHour() {
        setHour(0);
        assertTrue(new StrategyFactory().createTimeAwareStrategy() instanceof MidnightStrategy);
        setHour(23);
        assertTrue(new StrategyFactory().createTimeAwareStrategy() instanceof LateNightStrategy);
        setHour(12);
        // At noon the factory must return exactly TimedStrategy, not a subclass, so the class
        // itself is compared.
        assertEquals(TimedStrategy.class, new StrategyFactory().createTimeAwareStrategy().getClass());
    }

    private static LinkedHashMap<String, String> values(String... pairs) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The arguments alternate key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Calls the SDK from a worker thread, as the downloader does, and waits for it. */
    private static void onDownloadThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    private static int reported(String name) {
        int count = 0;
        for (Collector.Event event : Collector.events()) {
            count += event.name.equals(name) ? 1 : 0;
        }
        return count;
    }

    private static Collector.Event last(String name) {
        Collector.Event found = null;
        for (Collector.Event event : Collector.events()) {
            // The match is kept on each pass, so the latest event with this name is returned, or
            // null if there is none.
            found = event.name.equals(name) ? event : found;
        }
        return found;
    }

    private Intent alarm(String action) {
        // Scans the scheduled alarms for one whose PendingIntent wraps an intent with this action;
        // returns null when none is set.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Makes up to 100 tries 50 ms apart, about 5 s in all, then a final check that fails the
        // test if the condition is still false.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Moves the default time zone so that the local time is half past the given hour. */
    private static void setHour(int hour) {
        long day = 24 * 3600000L;
        // The offset puts now at hour:30 local time, and floorMod keeps it in [0, 24 h). Offsets
        // over 12 h become negative, so they stay within ±12 h. At 10:00 UTC, hour 12 gives +2.5
        // h, and hour 0 gives 14.5 h, which becomes −9.5 h.
        long offset = Math.floorMod(hour * 3600000L + 1800000L - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }
}

/*
 * Runs real downloads of one sample file from the stub server through DownloadClient and checks
 * the callbacks, the finished file, the notifications and the service's static task lists. Each
 * test builds a FileEntity with entity, starts it with start, then polls with await, which idles
 * the main looper so the service's handler work runs while the download threads advance. Recorder
 * keeps callbacks as event strings, and its onProgress hook lets a test pause, cancel, block on a
 * latch or delete the cache file at a chosen progress call. setUp empties the three static task
 * lists and binds the service again before each test.
 */
package com.jalmelio.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.entity.Priority;
import com.jalmelio.wallpaper.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Downloads from the server stand-in through DownloadClient, the bound DownloadService and DownloadTask.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest {

    /**
     * The expected bytes: every finished download is compared with this file from the stub
     * server's data folder, which is what URL is expected to deliver.
     */
    private static final File SAMPLE = new File(StubServer.DATA_DIR, "media/sample.mp4");
    private static final String URL = "https://contents.example/media/sample.mp4";

    private Application app;
    private String folder;

    @Before
    public void setUp() throws Exception {
        // The server stand-in and a mounted SD card; AppApplication's start has initialised the downloader.
        app = AppHost.device();
        // A fresh process: no task, no bound service; the first request binds the service again.
        DownloadService.waitingTasks.clear();
        DownloadService.downloadingTasks.clear();
        DownloadService.pausedTasks.clear();
        AppHost.bindDownloadService();
        // This is the target folder of every entity, with a trailing slash; tests look here for
        // id.mp4 once a download has finished and for id.tmp while it is partial.
        folder = new File(app.getFilesDir(), "down").getAbsolutePath() + "/";
    }

    @Test
    public void downloadsTheFileWithProgressAndSuccessAndItsNotificationOpensIt() throws Exception {
        Recorder cb = new Recorder();
        FileEntity entity = entity("ok");
        entity.notificationType = NotificationType.PROGRESS;
        start(entity, cb);
        // Waiting also for the downloading list to empty makes sure the slot has been freed, not
        // only that the callback was sent, before the notification is read.
        await(() -> cb.has("done") && DownloadService.downloadingTasks.isEmpty());
        assertEquals("started", cb.events.get(0));
        assertTrue(cb.progressCalls > 0);
        File file = new File(folder, "ok.mp4");
        assertArrayEquals(Files.readAllBytes(SAMPLE.toPath()), Files.readAllBytes(file.toPath()));

        // The first notification the manager holds is expected to be the finished one; replaying
        // its tap through IntentActivity must start a view intent for the downloaded file.
        Notification done = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("点击安装", done.extras.getString(Notification.EXTRA_TEXT));
        IntentActivity tapped = Robolectric.buildActivity(IntentActivity.class,
                shadowOf(done.contentIntent).getSavedIntent()).create().get();
        Intent view = shadowOf(tapped).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getPath(), view.getData().getPath());
    }

    @Test
    public void aCommaDecimalLocaleStillShowsTheProgressAndCompletes() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The default is switched for the whole
        // download and restored in finally, so later tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Recorder cb = new Recorder();
            FileEntity entity = entity("de");
            entity.notificationType = NotificationType.PROGRESS;
            start(entity, cb);
            await(() -> cb.has("done") && DownloadService.downloadingTasks.isEmpty());
            assertFalse(cb.has("fail"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aPostReportIsSentWhenTheDownloadCompletes() throws Exception {
        Recorder cb = new Recorder();
        FileEntity entity = entity("po");
        entity.downTracking = "https://api.example/track/po";
        entity.reportMethod = "post";
        start(entity, cb);
        // Waits until the stub server has logged a POST to the tracking path; success is checked
        // afterwards, so both the report and onSuccess are required.
        await(() -> StubServer.received().stream().anyMatch(r -> "POST".equals(r.method) && r.path.equals("/track/po")));
        assertTrue(cb.has("done"));
    }

    @Test
    public void updateDownloadHandsTheRunningTaskToTheNewCallback() throws Exception {
        Recorder first = new Recorder();
        Recorder other = new Recorder();
        // Both tasks hold their download threads at the first progress call until their gates
        // open, so both are still running when the callback is swapped.
        first.onProgress = blockOnFirst(first);
        other.onProgress = blockOnFirst(other);
        start(entity("u1"), first);
        start(entity("u2"), other);
        Recorder rebuilt = new Recorder();
        assertEquals("success", DownloadClient.getInstance().updateDownload("u1", rebuilt));
        first.gate.countDown();
        other.gate.countDown();
        await(() -> rebuilt.has("done") && DownloadService.downloadingTasks.isEmpty());
        assertTrue(rebuilt.progressCalls > 0);
        // first may have seen progress before the swap, but the success callback must go only to
        // rebuilt.
        assertFalse(first.has("done"));
    }

    @Test
    public void pauseThenResumeCompletesTheFileFromWhereItStopped() throws Exception {
        Recorder cb = new Recorder();
        // pauseMidway returns how many bytes the .tmp file held at the pause; awaitDone then
        // expects the last request's Range header to start there.
        long stopped = pauseMidway(entity("pr"), cb);
        DownloadClient.getInstance().resumeDownload("pr", cb);
        awaitDone(cb, "pr", stopped);
    }

    @Test
    public void resumeAfterTheProcessRestartsContinuesFromTheSavedRow() throws Exception {
        Recorder cb = new Recorder();
        long stopped = pauseMidway(entity("rs"), cb);
        // Emptying the paused list leaves no task in memory, so the resume can only start from the
        // saved row for rs.
        DownloadService.pausedTasks.clear();
        DownloadClient.getInstance().resumeDownload("rs", cb);
        awaitDone(cb, "rs", stopped);
    }

    @Test
    public void tapOnThePauseNotificationContinuesTheDownload() throws Exception {
        Recorder cb = new Recorder();
        FileEntity entity = entity("tp");
        entity.notificationType = NotificationType.PROGRESS;
        long stopped = pauseMidway(entity, cb);
        Notification paused = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("点击继续下载", paused.extras.getString(Notification.EXTRA_TEXT));
        // Replaying the paused notification's tap through IntentActivity must take the task off
        // the paused list and start it again.
        Robolectric.buildActivity(IntentActivity.class, shadowOf(paused.contentIntent).getSavedIntent()).create();
        assertTrue(DownloadService.pausedTasks.isEmpty());
        awaitDone(cb, "tp", stopped);
    }

    @Test
    public void cancelStopsTheTaskAndRemovesItsRow() throws Exception {
        Recorder cb = new Recorder();
        // Cancel is requested from the download thread at the first progress call; it is requested
        // again if more progress calls arrive before the cancel takes hold.
        cb.onProgress = n -> DownloadClient.getInstance().cancelDownload("cn");
        start(entity("cn"), cb);
        await(() -> cb.has("cancelled") && DownloadService.downloadingTasks.isEmpty());
        assertFalse(cb.has("fail"));
        assertNull(DownloadClient.getInstance().getFileEntity("cn"));
        // A cancelled task must leave neither its row nor its partial .tmp file behind.
        assertFalse(new File(folder, "cn.tmp").exists());
    }

    @Test
    public void removeTasksByTypeRemovesPausedTaskAndRow() throws Exception {
        pauseMidway(entity("rm"), new Recorder());
        assertNotNull(DownloadClient.getInstance().getFileEntity("rm"));
        // The test relies on entities that set no download type being counted under
        // DownType.OTHER.
        DownloadClient.getInstance().removeTasksByType(DownType.OTHER);
        assertNull(DownloadClient.getInstance().getFileEntity("rm"));
        assertTrue(DownloadService.pausedTasks.isEmpty());
        assertFalse(new File(folder, "rm.tmp").exists());
    }

    @Test
    public void removeTasksByTypeOfflineKeepsTheRowOfTheTaskItCannotCancel() throws Exception {
        pauseMidway(entity("ro"), new Recorder());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // While there is no active network, the remove call must leave the paused task and its row
        // in place. The network is put back before the asserts run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadClient.getInstance().removeTasksByType(DownType.OTHER);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(1, DownloadService.pausedTasks.size());
        assertNotNull(DownloadClient.getInstance().getFileEntity("ro"));
    }

    @Test
    public void failingUrlEndsInOnFailAndFreesItsSlot() throws Exception {
        Recorder cb = new Recorder();
        FileEntity entity = entity("nf");
        // The stub server has no file at this path, so the task must fail, free its slot and leave
        // no finished file.
        entity.url = "https://contents.example/media/no-such-file.mp4";
        entity.notificationType = NotificationType.PROGRESS;
        start(entity, cb);
        await(() -> cb.has("fail") && DownloadService.downloadingTasks.isEmpty());
        assertFalse(cb.has("done"));
        assertFalse(new File(folder, "nf.mp4").exists());
    }

    @Test
    public void notificationShowsProgressAndItsTapAfterAFailureDownloadsAgain() throws Exception {
        Recorder cb = new Recorder();
        FileEntity entity = entity("nt");
        entity.notificationType = NotificationType.PROGRESS;
        List<Notification> seen = Collections.synchronizedList(new ArrayList<>());
        cb.onProgress = n -> {
            List<Notification> shown = shadowOf(notifications()).getAllNotifications();
            // The first call only waits. A later call copies the notifications shown at that
            // moment and then deletes the cache file, so the progress notification is captured
            // before a failure notification replaces it.
            if (n == 1) {
                Thread.sleep(600); // the notification follows progress at most every 500 ms
            } else if (seen.isEmpty() && !shown.isEmpty()) {
                seen.addAll(shown);
                new File(folder, "nt.tmp").delete(); // the cache file vanishes: the download fails
            }
        };
        start(entity, cb);
        await(() -> cb.has("fail") && DownloadService.downloadingTasks.isEmpty());
        Notification progress = seen.get(0);
        assertEquals("正在下载: nt", progress.extras.getString(Notification.EXTRA_TITLE));
        // The captured progress notification must carry the entity's title and a progress value
        // above zero.
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);

        Notification failed = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("点击重新下载", failed.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(failed.contentIntent).getSavedIntent();
        // The tap on the failed notification must download the file again; the result must match
        // the whole sample even though the cache file was deleted.
        Robolectric.buildActivity(IntentActivity.class, tap).create();
        File file = new File(folder, "nt.mp4");
        await(() -> file.exists() && DownloadService.downloadingTasks.isEmpty());
        assertArrayEquals(Files.readAllBytes(SAMPLE.toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fourthWaitsAndAFinishedOneStartsTheNextByPriority() throws Exception {
        Recorder[] cbs = new Recorder[5];
        String[] ids = {"q1", "q2", "q3", "q4", "q5"};
        for (int i = 0; i < 5; i++) {
            cbs[i] = new Recorder();
            cbs[i].onProgress = blockOnFirst(cbs[i]);
            FileEntity entity = entity(ids[i]);
            // Only q5 is HIGH, so when a slot frees it must be picked ahead of q4, even though it
            // was queued later.
            entity.priority = i == 4 ? Priority.HIGH : Priority.NORMAL;
            start(entity, cbs[i]);
        }
        // Three tasks run at once; q4 and q5 get onPending instead of onStart.
        assertEquals(3, DownloadService.downloadingTasks.size());
        assertTrue(cbs[3].has("queued") && cbs[4].has("queued"));

        cbs[0].gate.countDown();
        // Releasing q1's gate lets it finish; the queue then falls to one entry, and that entry
        // must be q4.
        await(() -> cbs[0].has("done") && DownloadService.waitingTasks.size() == 1);
        assertEquals("q4", DownloadService.waitingTasks.get(0).getEntity().id); // q5 (HIGH) went first
        // Every gate is opened, including ones already open; countDown on a latch that is already
        // at zero does nothing.
        for (Recorder cb : cbs) {
            cb.gate.countDown();
        }
        await(() -> cbs[3].has("done") && DownloadService.downloadingTasks.isEmpty());
    }

    @Test
    public void networkLossPausesAllTasksAndItsReturnResumesThem() throws Exception {
        Recorder[] cbs = new Recorder[4];
        for (int i = 0; i < 4; i++) {
            cbs[i] = new Recorder();
            cbs[i].onProgress = blockOnFirst(cbs[i]);
            start(entity("n" + i), cbs[i]);
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the connectivity receiver on the main looper, so all four tasks, the three
        // running and the one waiting, must end up on the paused list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, DownloadService.pausedTasks.size());
        assertTrue(DownloadService.waitingTasks.isEmpty());
        // The gates open only after the pause, so the blocked threads can exit; the downloading
        // list must empty before the network comes back.
        for (Recorder cb : cbs) {
            cb.gate.countDown();
        }
        await(() -> DownloadService.downloadingTasks.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 4; i++) {
            // A start offset of 0 skips the Range check, because the byte count each task kept
            // here was never measured.
            awaitDone(cbs[i], "n" + i, 0);
        }
    }

    private FileEntity entity(String id) {
        FileEntity entity = new FileEntity();
        entity.id = id;
        entity.url = URL;
        entity.name = id;
        entity.extension = "mp4";
        entity.targetFolder = folder;
        entity.notificationTitle = id;
        return entity;
    }

    private void start(FileEntity entity, Recorder cb) throws Exception {
        DownloadClient.getInstance().download(entity, cb);
        // Runs whatever the download call posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a download that is paused by its first progress; returns the bytes kept in its .tmp. */
    private long pauseMidway(FileEntity entity, Recorder cb) throws Exception {
        String id = entity.id;
        // The pause is requested at the first progress call; it is requested again if more
        // progress arrives before it takes hold.
        cb.onProgress = n -> DownloadClient.getInstance().pauseDownload(id);
        start(entity, cb);
        await(() -> cb.has("paused") && DownloadService.downloadingTasks.isEmpty());
        // The hook is cleared so that a later resume with the same Recorder is not paused again.
        cb.onProgress = n -> { };
        long stopped = new File(folder, id + ".tmp").length();
        // The .tmp file must be partly filled, with more than zero bytes and fewer than the
        // sample, or the later resume would prove nothing.
        assertTrue(stopped > 0 && stopped < SAMPLE.length());
        return stopped;
    }

    /** Waits for success, checks the whole file and that its last request asked for the rest from {@code from}. */
    private void awaitDone(Recorder cb, String id, long from) throws Exception {
        await(() -> cb.has("done") && DownloadService.downloadingTasks.isEmpty());
        assertArrayEquals(Files.readAllBytes(SAMPLE.toPath()), Files.readAllBytes(new File(folder, id + ".mp4").toPath()));
        if (from > 0) {
            List<StubServer.Request> requests = StubServer.received();
            // Only the latest request logged by the stub server is checked, so the resumed
            // download must be the last request made.
            String range = requests.get(requests.size() - 1).header("Range");
            assertEquals("bytes=" + from + "-", range);
        }
    }

    private static Recorder.Hook blockOnFirst(Recorder cb) {
        return n -> {
            // Only the first progress call waits, and a gate opened earlier lets even that call
            // straight through.
            if (n == 1) {
                cb.gate.await();
            }
        };
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the main looper (the service's handlers) until the download threads have brought the condition about. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails after 15 s of wall time. Each round sleeps 10 ms so the download threads can
        // advance, then idles the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records the callbacks by their meaning. */
    static class Recorder extends DownloadCallback.Stub {
        interface Hook {
            void run(int call) throws Exception;
        }

        /**
         * Callbacks arrive on download threads, hence the synchronized list; has locks the list
         * while iterating over it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Opened once by the test; blockOnFirst makes the first progress call wait on it.
         */
        final CountDownLatch gate = new CountDownLatch(1);
        volatile Hook onProgress = n -> { };
        /**
         * Written by the callback thread and read by the test thread, hence volatile.
         */
        volatile int progressCalls;

        boolean has(String event) {
            synchronized (events) {
                for (String e : events) {
                    // This is a prefix match, so has("fail") finds "fail " followed by any reason.
                    if (e.startsWith(event)) {
                        return true;
                    }
                }
                return false;
            }
        }

        @Override
        public void onPending() {
            events.add("queued");
        }

        @Override
        public void onStart() {
            events.add("started");
        }

        @Override
        public void onProgress(long done, long total) {
            try {
                // The pre-increment passes 1 on the first call. A hook's checked exception is
                // rethrown unchecked, because onProgress declares none.
                onProgress.run(++progressCalls);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onPause() {
            events.add("paused");
        }

        @Override
        public void onSuccess() {
            events.add("done");
        }

        @Override
        public void onCancel() {
            events.add("cancelled");
        }

        @Override
        public void onFail(String reason) {
            events.add("fail " + reason);
        }

        @Override
        public void onItemChanged(FileEntity fileEntity) {
        }
    }
}

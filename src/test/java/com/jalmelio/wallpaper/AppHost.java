package com.jalmelio.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side for the tests and the start, which Robolectric leaves to the caller: the server stand-in, a
 * device with a mounted SD card and the runtime permissions granted, the download service bound, and a main looper
 * whose clock follows the real one while the app's background work runs.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The server stand-in and a device with a mounted SD card that has room to spare. */
    public static Application device() throws Exception {
        StubServer.start();
        // The host has no native-library folder; Fresco (initialized by the home screen) needs this.
        SoLoader.setInTestMode();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        return RuntimeEnvironment.getApplication();
    }

    /** Binds DownloadClient's requests to a running DownloadService, as the system does on a device. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(null));
        DownloadClient.service = null;
    }

    /**
     * Runs the main looper, its clock following the real one so that the app's delays race its network calls as on
     * a device, until the condition holds; fails after the timeout.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        if (!runUntil(condition, timeoutMs)) {
            throw new AssertionError("not reached in " + timeoutMs + " ms");
        }
    }

    /** As waitFor, but answers whether the condition held instead of failing. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long start = System.nanoTime();
        long last = start;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() - start > timeoutMs * 1_000_000L) {
                return false;
            }
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        return true;
    }

    /** The next activity that {@code from} started, created and resumed as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started: " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}

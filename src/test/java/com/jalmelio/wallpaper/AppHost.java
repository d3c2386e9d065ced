package com.jalmelio.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.DownloadService;
import com.jalmelio.wallpaper.part.home.activity.SpecialListActivity;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;
import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /** The user has chosen the app's own live wallpaper in the system's picker: it is the active one. */
    public static void chooseOurLiveWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(
                new ComponentName(app, MovieLiveWallpaperMeixiuService.class));
    }

    /** The sub-tag "全部", a grid of every search result, as a tag row opens it. */
    public static Intent allTags(Application app) {
        TagsPOJO.SubTags subTag = new TagsPOJO.SubTags();
        subTag.name = "全部";
        subTag.targetUri = "jalmelio://tag/list?url=" + Uri.encode("https://api.vendor.example/v3/json.php?do=Search&keyword=");
        return new Intent(app, SpecialListActivity.class).putExtra("subTagPoJo", subTag);
    }

    /** The server stand-in answers the app's next API request of this kind with this JSON, later ones as before. */
    public static void answerOnce(String what, String json) {
        String key = "/v3/json.php?do=" + what;
        StubServer.Route[] before = new StubServer.Route[1];
        before[0] = StubServer.route(key, request -> {
            StubServer.route(key, before[0]);
            return StubServer.Response.json(json);
        });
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

    /**
     * Starts the app from its launcher activity as a user does, answering the system's permission dialog by granting
     * what is asked, and follows each activity it starts. Stops at the first activity of class {@code until} or, when
     * that is null, at the first one that starts no other within 10 s, and returns it; {@code onScreen} (if any)
     * sees each screen when it is left or reached.
     */
    public static Activity launch(Class<? extends Activity> until, Consumer<Activity> onScreen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent[] next = new Intent[1];
            if (!activity.getClass().equals(until)) {
                Object[] answered = new Object[1];
                runUntil(() -> {
                    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    if (request != null && request != answered[0]) {
                        answered[0] = request;
                        shadowOf(app).grantPermissions(request.requestedPermissions);
                        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                                new int[request.requestedPermissions.length]);
                    }
                    next[0] = shadowOf(activity).getNextStartedActivity();
                    // An intent without a component is the system's permission dialog, answered above.
                    return next[0] != null && next[0].getComponent() != null;
                }, 10000);
            }
            if (onScreen != null) {
                onScreen.accept(activity);
            }
            if (activity.getClass().equals(until) || next[0] == null || next[0].getComponent() == null) {
                return activity;
            }
            intent = next[0];
        }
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

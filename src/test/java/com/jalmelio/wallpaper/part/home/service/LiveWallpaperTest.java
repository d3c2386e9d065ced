/*
 * Drives the app's live-wallpaper service through Robolectric the way the system would, then
 * checks the shadowed media players, overlay windows and started intents. showEngine creates the
 * service and an engine, gives the engine a surface and makes it visible. Tests then send start
 * commands and touches through command, doubleTap and tap. setUp clears the preferences and static
 * fields that would otherwise carry a bubble or an engine from one test into the next. It also
 * records every MediaPlayer shadow in creation order, so the newest one is the player the latest
 * engine made. command uses the controller that showEngine stores, so showEngine must run first.
 */
package com.jalmelio.wallpaper.part.home.service;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.service.RegisterLivepaperReciver;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.part.home.activity.PreviewScrollActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.widget.FloatWindowBigView;
import com.jalmelio.wallpaper.part.home.widget.FloatWindowManager;
import com.jalmelio.wallpaper.part.home.widget.FloatWindowSmallView;
import com.jalmelio.wallpaper.setting.activity.OnlyPxActivity;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper, its float window and the keep-alive, as the system drives the app's service. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    /**
     * The Robolectric application returned by AppHost.device(), shared by every helper below.
     */
    private Application app;
    private AppPrefs prefs;
    /**
     * Filled by the create listener in creation order; tests read the first entry or the last one
     * depending on which engine's player they mean.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Set by showEngine; command and the service.get() calls stay unusable until it has run.
     */
    private ServiceController<MovieLiveWallpaperMeixiuService> service;

    @Before
    public void setUp() throws Exception {
        app = AppHost.device();
        prefs = AppPrefs.getInstance(app);
        // The Tray store and these statics outlive a test in one JVM.
        prefs.putBoolean("is_wallpaper", false);
        prefs.putBoolean("open_voice", true);
        prefs.putBoolean("flow_close", false);
        // Nulling these fields keeps a bubble, panel or window manager made in one test out of the
        // next.
        for (String field : new String[]{"windowManager", "smallWindow", "smallLayoutParams", "bigWindow", "bigLayoutParams"}) {
            ReflectionHelpers.setStaticField(FloatWindowManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(MovieLiveWallpaperMeixiuService.class, "engine", null);
        // Every player created during the test is recorded, which is how the tests reach the
        // player the engine creates internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void theChosenVideoIsOfferedInTheChooserThenPlayedReloadedAndPreviewedOnADoubleTap() throws Exception {
        // Two different files make a reload visible as a change of the player's data source.
        String first = downloadedVideo("video_101"), second = downloadedVideo("video_102");
        // With ours not yet the active wallpaper, setLiveWallpaper returns the system chooser
        // intent rather than starting anything.
        Intent chooser = WallpaperHelper.setLiveWallpaper(app, first, new VideoBean());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName ours = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(new ComponentName(app, MovieLiveWallpaperMeixiuService.class), ours);
        // The system lists the app's service as a live wallpaper and the user applies it.
        List<ResolveInfo> live = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // The manifest must expose the service to the wallpaper interface and guard it with
        // BIND_WALLPAPER, or the system chooser would not list it.
        assertEquals(ours.getClassName(), live.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_WALLPAPER", live.get(0).serviceInfo.permission);
        // From here ours is the current live wallpaper, which is why the next setLiveWallpaper
        // returns null instead of a chooser.
        AppHost.chooseOurLiveWallpaper();
        WallpaperService.Engine engine = showEngine();
        assertPlaying(first);

        // Another video while ours is active: no chooser, the running service reloads.
        assertNull(WallpaperHelper.setLiveWallpaper(app, second, new VideoBean()));
        // setLiveWallpaper only starts an intent; the running service reloads once that intent is
        // delivered as a start command.
        command(sentToService());
        assertPlaying(second);

        // With a video showing, a double tap opens PreviewScrollActivity for the current video
        // rather than the home screen.
        doubleTap(engine);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewScrollActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("LIVE_PAPER_SERVICE", preview.getStringExtra("from"));
        assertEquals(second, ((VideoBean) preview.getParcelableExtra("video")).url);
    }

    @Test
    public void afterThePickersPreviewClosesTheShownWallpaperReloads() throws Exception {
        AppHost.chooseOurLiveWallpaper();
        prefs.putString("video_path", downloadedVideo("video_108"));
        WallpaperService.Engine shown = showEngine();
        // The system's picker opens a preview of it in the same service, then closes it.
        service.get().onCreateEngine().onDestroy();
        shown.onVisibilityChanged(true);
        String next = downloadedVideo("video_109");
        assertNull(WallpaperHelper.setLiveWallpaper(app, next, new VideoBean()));
        command(sentToService());
        assertPlaying(next);
    }

    @Test
    public void theCommandsSetTheSoundPauseFreshPrepareAndRelease() throws Exception {
        prefs.putString("video_path", downloadedVideo("video_103"));
        showEngine();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // A restart without an intent, as the system may deliver it, changes nothing.
        service.get().onStartCommand(null, 0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        command(new Intent().putExtra("wallpaper_set", 2));
        assertEquals(0f, player.getLeftVolume(), 0f);
        command(new Intent().putExtra("wallpaper_set", 1));
        assertEquals(1f, player.getLeftVolume(), 0f);
        command(new Intent().putExtra("wallpaper_set", 5));
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        command(new Intent().putExtra("wallpaper_set", 6));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        command(new Intent().putExtra("wallpaper_set", 4));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPictureReplacesTheVideoOnTheSurfaceAndADoubleTapOpensTheHome() throws Exception {
        prefs.putString("video_path", downloadedVideo("video_104"));
        WallpaperService.Engine engine = showEngine();
        // The picture must sit in the wallpaper folder, where the app keeps downloaded pictures.
        File picture = new File(Constants.StoragePaths.wallpaperDir, "wallpaper_201.jpg");
        picture.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/media/wallpaper_201.jpg").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppHost.chooseOurLiveWallpaper();
        VideoBean bean = new VideoBean();
        // iswallpaper marks the path as a picture, so the service swaps the video for a drawn
        // bitmap.
        bean.iswallpaper = true;
        assertNull(WallpaperHelper.setLiveWallpaper(app, picture.getPath(), bean));
        command(sentToService());
        // The first player, the one that played the video, has been released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Counts how often the picture appears in what was drawn on the engine's surface.
        int drawn = pictureDraws(holder);
        assertTrue(drawn > 0);
        // A new size of the surface draws the picture again.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        assertEquals(drawn + 1, pictureDraws(holder));

        // With a picture showing, a double tap opens MainActivity instead of the video preview.
        doubleTap(engine);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheOverlayPermissionTheBubbleAppearsAndATapOpensThePanel() throws Exception {
        // The bubble needs both the overlay permission and flow_close set to true.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.putBoolean("flow_close", true);
        prefs.putString("video_path", downloadedVideo("video_105"));
        showEngine();
        View bubble = windows().get(0);
        assertTrue(bubble instanceof FloatWindowSmallView);
        // A tap swaps the bubble for the panel rather than adding a second window.
        tap(bubble);
        View panel = windows().get(0);
        assertTrue(panel instanceof FloatWindowBigView);
        assertEquals(1, windows().size());

        // The settings button starts SettingActivity with "from" set to 1 and removes every
        // overlay window.
        panel.findViewById(R.id.close_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("from", 0));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void thePanelTogglesTheVoiceOpensTheHomeAndRemovesTheBubble() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.putBoolean("flow_close", true);
        prefs.putString("video_path", downloadedVideo("video_106"));
        AppHost.chooseOurLiveWallpaper();
        WallpaperService.Engine engine = showEngine();
        // Opens the panel, whose voice checkbox writes open_voice and sends a command to the
        // service.
        tap(windows().get(0));
        windows().get(0).findViewById(R.id.float_big_voice_cb).performClick();
        assertFalse(prefs.getBoolean("open_voice", true));
        // The mute only reaches the player once the command the checkbox sent is delivered.
        command(sentToService());
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
        assertTrue(windows().get(0) instanceof FloatWindowSmallView);

        tap(windows().get(0));
        // The home button starts the app's own launch activity.
        windows().get(0).findViewById(R.id.float_home).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), home.getComponent());

        // Becoming visible again brings back the bubble that the next tap opens.
        engine.onVisibilityChanged(true);
        tap(windows().get(0));
        // This button removes all windows and sets flow_close to false, so later visibility
        // changes show no bubble.
        windows().get(0).findViewById(R.id.close_xd_wallpaper).performClick();
        assertTrue(windows().isEmpty());
        assertFalse(prefs.getBoolean("flow_close", true));
        engine.onVisibilityChanged(true);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void screenOffOpensTheOnePixelActivityAndScreenOnClosesIt() throws Exception {
        prefs.putString("video_path", downloadedVideo("video_107"));
        showEngine();
        // Showing the engine also starts RegisterLivepaperReciver; building that service from the
        // same intent registers its screen receiver.
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(RegisterLivepaperReciver.class.getName(), keepAlive.getComponent().getClassName());
        Robolectric.buildService(RegisterLivepaperReciver.class, keepAlive).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        Intent onePixel = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlyPxActivity.class.getName(), onePixel.getComponent().getClassName());
        // Built from the started intent, so the screen-on broadcast reaches this exact activity.
        OnlyPxActivity activity = Robolectric.buildActivity(OnlyPxActivity.class, onePixel).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A video as the app downloads it, in its video folder under the name it gives. */
    private String downloadedVideo(String name) throws Exception {
        VideoBean bean = new VideoBean();
        bean.url = "https://contents.example/media/" + name + ".mp4";
        File file = new File(WallpaperHelper.getVideoFilePath(bean));
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/media/" + name + ".mp4").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Registers the file with ShadowMediaPlayer as a 5000 ms clip with no preparation delay,
        // so prepare and start succeed at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file.getPath();
    }


    /** What the system does with a live wallpaper: create the service and its engine, give it a surface, show it. */
    private WallpaperService.Engine showEngine() throws Exception {
        service = Robolectric.buildService(MovieLiveWallpaperMeixiuService.class).create();
        WallpaperService.Engine engine = service.get().onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The engine's surface holder grants lockCanvas only while this field is true; the
        // framework sets it when it attaches the engine.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Robolectric's surface is valid at once; on a device it becomes valid with onSurfaceCreated.
        engine.onSurfaceCreated(holder);
        engine.onCreate(holder);
        // allocateInstance creates the framework's engine wrapper without running its constructor
        // and stores it as the engine's host object.
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object host = ((Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", host);
        // isVisible() returns this field, so the engine sees itself as visible, as after the
        // framework's own report.
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        // Runs work the engine posted to the main looper, such as preparing and starting the
        // player.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** The next intent that the app sent to its wallpaper service, as the system delivers it. */
    private Intent sentToService() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedService();
        } while (!MovieLiveWallpaperMeixiuService.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Delivers the intent to the already created service with flags 0 and start id 1, then idles
     * so posted player work runs.
     */
    private void command(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(String path) {
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    /**
     * Locks and posts a canvas, then counts occurrences of "wallpaper_201" in the shadow canvas
     * description. split with -1 keeps trailing empty pieces, so a description naming it twice
     * splits into three pieces and yields 2.
     */
    private static int pictureDraws(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        return shadowOf(canvas).getDescription().split("wallpaper_201", -1).length - 1;
    }

    /**
     * Sends down at t, up at t+50, down at t+100 and up at t+150, all at (100,100) with down time
     * t, well within the double-tap timeout.
     */
    private static void doubleTap(WallpaperService.Engine engine) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 50, t + 100, t + 150}) {
            int action = at == t || at == t + 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            engine.onTouchEvent(MotionEvent.obtain(t, at, action, 100, 100, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A single down and up 50 ms apart at (10,10), enough for a click on the view.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Overlay views added through the window manager, as the shadow holds them in add order.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }
}

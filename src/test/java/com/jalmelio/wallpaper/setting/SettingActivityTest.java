/*
 * Exercises the settings activity under Robolectric against preferences and a device prepared by
 * AppHost. Toggles are checked by reading AppPrefs back. Commands to the live wallpaper service
 * are read, one per call, from the next started service intent. Dialogs are confirmed through
 * their positive button, followed by a main-looper idle. Before every test, setUp rewrites the
 * four keys the screen uses: Wi-Fi play and voice on, float window off, and no white-list URL.
 * Where a service command is read, our live wallpaper is chosen before the click that sends it.
 */
package com.jalmelio.wallpaper.setting;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.mine.activity.FeedBackActivity;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;
import com.jalmelio.wallpaper.part.preview.activity.WallDeTailActivity;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;
import com.jalmelio.wallpaper.setting.activity.WhiteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the home's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        // The application and the preference singleton come from the same device, so the values
        // written here are what the activity reads when it is created.
        app = AppHost.device();
        prefs = AppPrefs.getInstance(app);
        // All four keys are rewritten so that no test depends on what an earlier one toggled.
        prefs.putBoolean("wifi_play", true);
        prefs.putBoolean("open_voice", true);
        prefs.putBoolean("flow_close", false);
        prefs.putString("white_list_url", "");
    }

    @Test
    public void theHomeOpensSettingsWhoseTogglesAreStoredAndTheVoiceReachesTheWallpaper() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("init_ok", true)).setup().get();
        home.findViewById(R.id.main_setting_view).performClick();
        // The settings screen is reached through the home's click rather than built directly,
        // which also covers the home's wiring.
        SettingActivity settings = AppHost.follow(home, SettingActivity.class);
        // Our service is made the current live wallpaper before the voice toggle, whose service
        // commands are read below.
        AppHost.chooseOurLiveWallpaper();
        click(settings, R.id.sb_wifi_play);
        // The read defaults to true, so false proves the click wrote false rather than the key
        // being absent.
        assertFalse(prefs.getBoolean("wifi_play", true));
        click(settings, R.id.sb_voice);
        assertFalse(prefs.getBoolean("open_voice", true));
        // Voice off sends wallpaper_set 2 and voice on sends 1. Each read consumes one started
        // service, so the reads must follow the order of the clicks.
        assertEquals(2, wallpaperCommand());
        click(settings, R.id.sb_voice);
        assertTrue(prefs.getBoolean("open_voice", false));
        assertEquals(1, wallpaperCommand());
    }

    @Test
    public void theFloatWindowIsStoredOnlyOnceTheOverlayPermissionIsGranted() {
        SettingActivity settings = open();
        CheckBox box = settings.findViewById(R.id.sb_close_flow);
        // With the overlay permission refused, the click leaves both the box and the stored flag
        // false and raises a dialog instead.
        ShadowSettings.setCanDrawOverlays(false);
        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(prefs.getBoolean("flow_close", false));
        // Confirming the dialog starts the overlay permission screen for a result.
        confirm();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result arrives, with result code 0 and no data. The
        // box still ends up checked, so the handler goes by the permission and not by the result
        // code.
        shadowOf(settings).receiveResult(ask, 0, null);
        assertTrue(box.isChecked());
        assertTrue(prefs.getBoolean("flow_close", false));
        // Once the permission is held, unchecking the box stores false at once.
        box.performClick();
        assertFalse(prefs.getBoolean("flow_close", true));
    }

    @Test
    public void clearCacheEmptiesTheVideoCacheFolder() throws Exception {
        // The file sits in a subfolder, so the check covers nested content.
        File video = new File(Constants.StoragePaths.cacheDir, "sub/cached.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        open().findViewById(R.id.ll_cache).performClick();
        // Clearing finishes asynchronously; the toast text marks its end and is waited for up to
        // 5000 ms.
        AppHost.waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(video.getParentFile().exists());
        // Only the contents go: the cache folder itself must remain a directory.
        assertTrue(new File(Constants.StoragePaths.cacheDir).isDirectory());
    }

    @Test
    public void feedbackTheQqGroupAndRatingOpenTheirPages() {
        SettingActivity settings = open();
        settings.findViewById(R.id.ll_feedback).performClick();
        AppHost.follow(settings, FeedBackActivity.class);
        settings.findViewById(R.id.ll_add_group).performClick();
        // No activity answers the group intent yet, so the click only toasts and starts nothing.
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.JumpActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        // Registers an activity with a VIEW filter for the mqqopensdkapi scheme, so the same click
        // now resolves and starts an activity.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(qq);
        pm.addIntentFilterForActivity(qq, filter);
        settings.findViewById(R.id.ll_add_group).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith("QQ_GROUP_KEY_PLACEHOLDER"));
        settings.findViewById(R.id.ll_mark).performClick();
        // The rating row opens the market details URI for exactly the package named in that
        // string.
        assertEquals("market://details?id=com.wimx.meixiu", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void theWhiteListRowShowsOnlyWithAStoredUrlAndOpensIt() throws Exception {
        // white_list_url is empty from setUp, so the row is GONE.
        assertEquals(View.GONE, open().findViewById(R.id.ll_baimingdan).getVisibility());
        String url = "https://contents.example/media/whitelist.html";
        prefs.putString("white_list_url", url);
        // A fresh screen is built after the URL is stored, and this one shows the row.
        SettingActivity settings = open();
        View row = settings.findViewById(R.id.ll_baimingdan);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        WhiteListActivity page = AppHost.follow(settings, WhiteListActivity.class);
        // The page's web view must have loaded exactly the stored URL.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void stopStopsTheWallpaperAndFinishesEveryActivity() {
        SettingActivity first = open();
        // Before our wallpaper is chosen, stop finishes this screen straight away.
        first.findViewById(R.id.ll_stop).performClick();
        assertTrue(first.isFinishing());
        // A home screen and a detail screen are also opened, so the later stop can be seen
        // finishing every open activity, not only settings.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A swipe-back screen (a wallpaper's detail) open too.
        VideoBean wallpaper = new VideoBean();
        wallpaper.title = "初雪";
        WallDeTailActivity detail = Robolectric.buildActivity(WallDeTailActivity.class,
                new Intent(app, WallDeTailActivity.class).putExtra("video", wallpaper)).setup().get();
        SettingActivity settings = open();
        AppHost.chooseOurLiveWallpaper();
        settings.findViewById(R.id.ll_stop).performClick();
        // With our wallpaper active, stop first asks for confirmation. Only after confirming are
        // command 4 sent and all three screens finishing.
        assertFalse(settings.isFinishing());
        confirm();
        assertEquals(4, wallpaperCommand());
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(detail.isFinishing());
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void click(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
    }

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so the work the
     * click posted has run before the caller checks.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Takes and consumes the next started service intent, asserts that it targets the live
     * wallpaper service, and returns its wallpaper_set extra (0 when absent).
     */
    private int wallpaperCommand() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MovieLiveWallpaperMeixiuService.class.getName(), service.getComponent().getClassName());
        return service.getIntExtra("wallpaper_set", 0);
    }
}

/*
 * Exercises the update check against a local server whose requests StubServer records. It covers
 * manual checks from settings and the quiet check on home start, which saves the answer in the
 * tm_upgrade_info preferences. It also covers the 12-hour limit on the automatic check, the force
 * flag of a saved answer, and the apk download that ends in an installer intent. setUp deletes
 * livepaper_345.apk, so each test starts with no downloaded file. Asynchronous steps are awaited
 * through AppHost.waitFor with a timeout. Dialog clicks idle the main looper, so their posted work
 * has run before the next check.
 */
package com.jalmelio.wallpaper.update;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;
import com.jalmelio.wallpaper.update.control.UpdateChecker;
import com.jalmelio.wallpaper.update.pojo.UpgradePOJO;
import com.jalmelio.wallpaper.update.ui.UpgradeDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check (automatic from the home, manual from the settings), its dialogs and the apk's install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * This MIME type marks an installer intent; awaitInstaller uses it to pick the install out of
     * other started activities.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private static final long HOURS_12 = 12 * 60 * 60 * 1000L;

    private Application app;
    /**
     * The check keeps an answer here under data and the time of its last server request under
     * lastCheckTime.
     */
    private SharedPreferences saved;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = AppHost.device();
        saved = app.getSharedPreferences("tm_upgrade_info", Context.MODE_PRIVATE);
        // The file name carries version code 345, the offered version. Deleting it forces the
        // first install to download.
        apk = new File(Constants.StoragePaths.updateDir, "livepaper_345.apk");
        apk.delete();
    }

    @Test
    public void aManualCheckOffersTheNewerVersionWhoseInstallDownloadsTheApkForTheInstaller() throws Exception {
        // Prepared before the check, because the positive button leads to the apk download.
        AppHost.bindDownloadService();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_version).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals("发现新版本: V3.4.5", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("1. 新增主题壁纸\n2. 修复已知问题", text(dialog, android.R.id.message));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent installer = awaitInstaller();
        // The installer opens the downloaded file, and its length equals the server's app.apk on
        // disk, so the whole file arrived.
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertEquals(new File("stubs/server/media/app.apk").length(), apk.length());
        // Installing again opens the cached apk without another download.
        long downloads = apkRequests();
        // The reset stops awaitDialog from returning the first dialog instead of the new one.
        ShadowDialog.reset();
        settings.findViewById(R.id.ll_version).performClick();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
        assertEquals(downloads, apkRequests());
    }

    @Test
    public void aManualCheckWithoutANewerVersionSaysSo() throws Exception {
        // With the installed versionCode raised to 345, the offered 345 is not newer, so only the
        // toast appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 345;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_version).performClick();
        AppHost.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHomeChecksQuietlyAndTheNextHomeOffersTheSavedVersion() throws Exception {
        // The first home start saves the answer without a dialog; the second shows the saved
        // version and removes it from the preferences.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("init_ok", true)).setup();
        AppHost.waitFor(() -> saved.contains("data"), 10000);
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("init_ok", true)).setup();
        assertEquals("发现新版本: V3.4.5", text(awaitDialog(), android.support.v7.appcompat.R.id.alertTitle));
        assertFalse(saved.contains("data"));
    }

    @Test
    public void theAutomaticCheckAsksTheServerAtMostOnceIn12Hours() throws Exception {
        UpdateChecker.checkUpdateAuto(app, false);
        AppHost.waitFor(() -> saved.contains("data"), 10000);
        // The stored time and the request count are captured after the first request, to prove the
        // second call changes neither.
        long checked = saved.getLong("lastCheckTime", 0);
        long asked = updateRequests();
        // data is removed so that contains("data") can show whether a later call saved anything.
        saved.edit().remove("data").commit();
        UpdateChecker.checkUpdateAuto(app, false);
        AppHost.runUntil(() -> saved.contains("data"), 1000);
        assertEquals(checked, saved.getLong("lastCheckTime", 0));
        assertEquals(asked, updateRequests());
        // Backdating lastCheckTime by exactly 43,200,000 ms puts the call at the 12-hour mark. It
        // asks again, raising the Update count by one, so the limit has lapsed by then.
        saved.edit().putLong("lastCheckTime", System.currentTimeMillis() - HOURS_12).commit();
        UpdateChecker.checkUpdateAuto(app, false);
        AppHost.waitFor(() -> saved.contains("data"), 10000);
        assertEquals(asked + 1, updateRequests());
    }

    @Test
    public void theForceFlagsKeepTheSavedDialogUp() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Force 0 gives a cancelable dialog with a negative button and removes the saved answer.
        // Force 2 is not cancelable, keeps the button and keeps the answer. Force 3 also hides the
        // negative button.
        for (int force : new int[]{0, 2, 3}) {
            save(345, force);
            assertTrue(UpdateChecker.hasSavedUpgrade(activity));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(force == 0, shadowOf(dialog).isCancelable());
            assertEquals(force != 3, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
            // A forced upgrade is offered again at the next start.
            assertEquals(force != 0, saved.contains("data"));
        }
        ShadowDialog.reset();
        // A saved version 344 is neither offered nor kept, even with force 2.
        save(344, 2);
        assertFalse(UpdateChecker.hasSavedUpgrade(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(saved.contains("data"));
    }

    @Test
    public void theSmartUpgradeWithoutAnAppStoreDownloadsTheApkWithProgress() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Parsed from JSON, so the pojo has only its version code, name and URL set.
        UpgradePOJO pojo = new Gson().fromJson("{\"version_code\":345,\"version_name\":\"3.4.5\",\"url\":\"https://contents.example/media/app.apk\"}", UpgradePOJO.class);
        UpgradeDialogHelper.showSmartUpgradeDialog(activity, pojo);
        // In this dialog the negative button starts a direct download. The test expects the start
        // toast and an installer intent for the same apk file.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(APK, installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertEquals(new File("stubs/server/media/app.apk").length(), apk.length());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    private void save(int versionCode, int force) {
        // Only the version code and force vary; the name is always 3.4.5.
        saved.edit().putString("data", "{\"version_code\":" + versionCode + ",\"version_name\":\"3.4.5\",\"force\":" + force + "}").commit();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent awaitInstaller() throws InterruptedException {
        // Peeks without consuming until the next started activity has the apk type, for up to 20
        // s, and only then takes it.
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && APK.equals(shadowOf(app).peekNextStartedActivity().getType()), 20000);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idles the main looper so the work the click posts has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static long apkRequests() {
        // Counts recorded requests whose path ends in /app.apk.
        return StubServer.received().stream().filter(r -> r.path.endsWith("/app.apk")).count();
    }

    private static long updateRequests() {
        // Counts recorded requests whose do parameter is Update.
        return StubServer.received().stream().filter(r -> "Update".equals(r.param("do"))).count();
    }
}

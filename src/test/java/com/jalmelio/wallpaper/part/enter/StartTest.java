/*
 * Drives the app's start under Robolectric. splashFromLauncher resolves the package's launch
 * intent, builds the launcher activity and follows it to the splash. answerPermissions then plays
 * the user's reply to the permission request the splash has just made, so it must come right after
 * splashFromLauncher and after AppHost.device(). With a grant, the splash goes on to the home,
 * whose tabs follow the do=Main request the test checks StubServer received. With a denial, it
 * toasts, opens the app's settings page and finishes.
 */
package com.jalmelio.wallpaper.part.enter;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.activity.ActivityMarket_main;
import com.jalmelio.wallpaper.part.enter.activity.WelcomeActivity;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start from its launcher, through the splash and its permission dialog, to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The answers handed to onRequestPermissionsResult, equal to PackageManager's
     * PERMISSION_GRANTED and PERMISSION_DENIED values; GRANTED also makes answerPermissions grant
     * the permissions on the shadow application.
     */
    private static final int GRANTED = 0, DENIED = -1;

    @Test
    public void launcherAndSplashLeadToTheHomeWithTheServersChannels() throws Exception {
        AppHost.device();
        WelcomeActivity splash = splashFromLauncher();
        answerPermissions(splash, GRANTED);
        // No splash ad is served: two seconds later the splash opens the home.
        AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        // follow builds the activity the splash started as a MainActivity; the wait above is
        // needed because that start happens later, not while the permission answer is handled.
        MainActivity home = AppHost.follow(splash, MainActivity.class);
        // The home's tabs depend on the do=Main answer, so that request must have reached
        // StubServer by now.
        assertTrue(StubServer.received().stream().anyMatch(r -> "Main".equals(r.param("do"))));
        TabLayout tabs = home.findViewById(R.id.main_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // getText is a CharSequence, so each title is turned into a String for the equality
            // with the expected list of Strings.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The stored do=Main channels (commond, newest, category) give the TuiJian, newest and tag tabs.
        assertEquals(Arrays.asList("推荐", "最新", "分类"), titles);
    }

    @Test
    public void aDeniedPermissionOpensTheAppSettingsAndLeaves() throws Exception {
        Application app = AppHost.device();
        WelcomeActivity splash = splashFromLauncher();
        answerPermissions(splash, DENIED);
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        // The permission request intent was already consumed in answerPermissions, so the next
        // started activity is the one the denial opened.
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page points at this app: its data is the package: URI built from the
        // application's package name.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // After sending the user to settings, the splash finishes itself rather than staying on
        // screen.
        assertTrue(splash.isFinishing());
    }

    private static WelcomeActivity splashFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch entry must be ActivityMarket_main, not the splash; the splash is
        // reached only through it.
        assertEquals(ActivityMarket_main.class.getName(), launch.getComponent().getClassName());
        ActivityMarket_main launcher = Robolectric.buildActivity(ActivityMarket_main.class, launch).setup().get();
        // setup() runs create, start and resume; by then the launcher has finished, having only
        // forwarded to the splash, which follow builds from its started intent.
        assertTrue(launcher.isFinishing());
        return AppHost.follow(launcher, WelcomeActivity.class);
    }

    /** The user's answer to the splash's runtime-permission dialog, which the system had opened. */
    private static void answerPermissions(WelcomeActivity splash, int answer) {
        // The splash's first start is the system permission request intent; getNextStartedActivity
        // consumes it, so the next start read later is the home or the settings page.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The splash asks with request code 1024, and the same code is passed back so its
        // onRequestPermissionsResult matches its own request.
        assertEquals(1024, request.requestCode);
        // One result per requested permission, all with the same answer: for example, two
        // permissions with DENIED give {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        if (answer == GRANTED) {
            // Granting on the shadow application makes the app's later permission checks agree
            // with the granted results passed below.
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}

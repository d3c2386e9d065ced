/*
 * Opens the detail screens against the stub server and checks what they download, save and start.
 * PreviewActivity shows a video card, WallDeTailActivity a picture and ThemeDeTailActivity a
 * themed wallpaper; the tag chip adapter is checked on its own. Each test opens a screen through
 * open with a "video" extra and uses AppHost.waitFor for network loads and downloads. It then
 * compares files on disk, preferences, toasts and started intents. Target files are deleted or
 * written first so each test starts from a known disk state. setUp binds the download service
 * before any test clicks a download button.
 */
package com.jalmelio.wallpaper.part.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.common.video.widget.ThemeDetailGallery;
import com.jalmelio.wallpaper.part.enter.bean.MainEntity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.bean.VideoShare;
import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.preview.activity.PreviewActivity;
import com.jalmelio.wallpaper.part.preview.activity.ThemeDeTailActivity;
import com.jalmelio.wallpaper.part.preview.activity.WallDeTailActivity;
import com.jalmelio.wallpaper.part.preview.adapter.FlowTagAdapter;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** A grid card's video detail, the wallpaper and theme detail, and a picture as the static wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Base of the stub server's media urls; the file names after it match files under the stub
     * server's media folder.
     */
    private static final String MEDIA = "https://contents.example/media/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.device();
        // Every test starts with the download service bound, before any screen asks for a
        // download.
        AppHost.bindDownloadService();
    }

    /** A wallpaper as a card of a list puts it into the detail screen. */
    private static VideoBean wallpaper(String id, String title) {
        VideoBean video = new VideoBean();
        video.url = MEDIA + "wallpaper_" + id + ".jpg";
        video.preview = video.url;
        video.title = title;
        video.resid = id;
        video.share = new VideoShare();
        video.share.url = MEDIA + "h5.html?wallpaper=" + id;
        return video;
    }

    /**
     * setup() runs create, start and resume, so views and first loads exist when this returns.
     */
    private <T extends Activity> T open(Class<T> screen, VideoBean video) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("video", video)).setup().get();
    }

    /**
     * The stub server's own bytes, used to compare downloaded files byte for byte.
     */
    private static byte[] media(String name) throws Exception {
        return Files.readAllBytes(new File(StubServer.DATA_DIR, "media/" + name).toPath());
    }

    @Test
    public void gridCardVideoShowsItsTagsDownloadsAndAppliesSilently() throws Exception {
        VideoBean video = new VideoBean();
        video.url = MEDIA + "video_106.mp4";
        video.preview = MEDIA + "video_106.png";
        video.title = "夏日海滩动漫";
        video.resid = "106";
        // The size is the stub file's exact length in bytes.
        video.size = media("video_106.mp4").length;
        PreviewActivity detail = open(PreviewActivity.class, video);
        ViewGroup tags = detail.findViewById(R.id.detaltags);
        // The tags arrive from the detail request, so the chips appear asynchronously.
        AppHost.waitFor(() -> tags.getChildCount() == 2, 5000);
        assertEquals("二次元", ((TextView) tags.getChildAt(0)).getText().toString());

        detail.findViewById(R.id.btn_download).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MXDialog, 10000);
        ((MXDialog) ShadowDialog.getLatestDialog()).cancelBtn.performClick();
        assertFalse(AppPrefs.getInstance(app).getBoolean("open_voice", true));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(detail).getNextStartedActivity().getAction());

        // A chip starts SearchActivity with its tag and finishes the detail screen.
        tags.getChildAt(1).performClick();
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("海边", search.getStringExtra("tag"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void wallpaperDetailDownloadsThePictureAndTheLiveWallpaperShowsIt() throws Exception {
        // With ours active, applying the picture sends a command to the running service instead of
        // opening a chooser.
        AppHost.chooseOurLiveWallpaper();
        // Capitals and digits are no punctuation: the file and the screen keep the whole title.
        File picture = new File(Constants.StoragePaths.wallpaperDir + "203@4K银河 Milky Way.jpg");
        // Deleted so the download must write the file again.
        picture.delete();
        WallDeTailActivity detail = open(WallDeTailActivity.class, wallpaper("203", "4K银河 Milky Way"));
        detail.findViewById(R.id.btn_download).performClick();
        AppHost.waitFor(() -> "壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertArrayEquals(media("wallpaper_203.jpg"), Files.readAllBytes(picture.toPath()));
        assertEquals("4K银河 Milky Way", ((TextView) detail.findViewById(R.id.video_title)).getText().toString());
        assertEquals(picture.getPath(), AppPrefs.getInstance(app).getString("video_path"));
        assertTrue(AppPrefs.getInstance(app).getBoolean("is_wallpaper", false));
        // The running wallpaper is told to reload what the preferences now name.
        Intent command;
        // Skips other started services until the command for the wallpaper service; the assertion
        // below expects value 3.
        do {
            command = shadowOf(app).getNextStartedService();
        } while (!command.getComponent().getClassName().equals(MovieLiveWallpaperMeixiuService.class.getName()));
        assertEquals(3, command.getIntExtra("wallpaper_set", 0));
    }

    /** Where the system has no live-wallpaper picker, the downloaded picture becomes the static wallpaper. */
    @Test
    public void withoutALiveWallpaperPickerThePictureBecomesTheStaticWallpaper() throws Exception {
        // With activity checking on, starting an activity nothing resolves throws, so the
        // live-wallpaper chooser cannot open and the static path is taken.
        shadowOf(app).checkActivities(true);
        WallDeTailActivity detail = open(WallDeTailActivity.class, wallpaper("204", "初雪"));
        detail.findViewById(R.id.btn_download).performClick();
        AppHost.waitFor(() -> "设置壁纸成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        File picture = new File(Constants.StoragePaths.wallpaperDir + "204@初雪.jpg");
        // The picture, cut to the screen's proportions (a picture narrower than the screen's keeps its width).
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(BitmapFactory.decodeFile(picture.getPath()).getWidth(), set.getWidth());
        // Integer arithmetic: a picture 720 wide on a 1080×1920 screen must give 720 × 1920 / 1080
        // = 1280 rows.
        assertEquals(set.getWidth() * screen.heightPixels / screen.widthPixels, set.getHeight());
    }

    /** A detail whose share has no url, and a wallpaper's without a theme id: the share tap only shows the toast. */
    @Test
    public void aDetailWithoutAShareUrlOrThemeIdLeavesTheShareToAToast() throws Exception {
        // Both detail requests are rerouted to answers with an empty share object and one tag.
        String video = "/v3/json.php?do=Video.Detail", picture = "/v3/json.php?do=Wallpaper.Detail";
        // route returns the route it replaces, which the finally block puts back.
        StubServer.Route videoRoute = StubServer.route(video, r -> StubServer.Response.json(
                "{\"code\":200,\"message\":\"ok\",\"data\":{\"video\":{\"share\":{},\"tags\":[\"海边\"]}}}"));
        StubServer.Route pictureRoute = StubServer.route(picture, r -> StubServer.Response.json(
                "{\"code\":200,\"message\":\"ok\",\"data\":{\"wallpaper\":{\"share\":{},\"tags\":[\"雪\"]}}}"));
        // An exception a callback lets through ends the app on a device; here it fails the test instead of being logged.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler logs = main.getUncaughtExceptionHandler();
        // Rethrowing as an AssertionError makes an exception escaping a callback fail the test.
        main.setUncaughtExceptionHandler((thread, e) -> { throw new AssertionError(e); });
        try {
            // Both screens get the same card, so each shows one chip once its detail answer
            // arrives.
            for (Class<? extends Activity> screen : Arrays.asList(PreviewActivity.class, WallDeTailActivity.class)) {
                Activity detail = open(screen, wallpaper("204", "初雪"));
                ViewGroup tags = detail.findViewById(R.id.detaltags);
                AppHost.waitFor(() -> tags.getChildCount() == 1, 5000);
                detail.findViewById(R.id.video_share).performClick();
                assertEquals("接口没给，截个屏，分享给大家吧", ShadowToast.getTextOfLatestToast());
                assertFalse(detail.isFinishing());
                // Cleared so the second screen's check cannot pass on the first screen's toast.
                ShadowToast.reset();
            }
        } finally {
            main.setUncaughtExceptionHandler(logs);
            StubServer.route(video, videoRoute);
            StubServer.route(picture, pictureRoute);
        }
    }

    /** What the splash (the main configuration) and the home (Fresco) have done before the theme screen. */
    private void mainConfiguration() throws Exception {
        ApiRequests.request("https://api.vendor.example/v3/json.php?do=Main", MainEntity.class)
                .subscribe(main -> AppPrefs.getInstance(app).saveEntity(main));
        AppHost.waitFor(() -> AppPrefs.getInstance(app).getApps() != null, 5000);
        Fresco.initialize(app);
    }

    /**
     * A theme id and a launcher download url make the wallpaper a themed one.
     */
    private static VideoBean themed() {
        VideoBean video = wallpaper("201", "海边日落");
        video.themeid = "301";
        video.launcherDown = MEDIA + "app.apk";
        return video;
    }

    /** The theme screen, as the wallpaper detail starts it for a themed wallpaper (its entry is hidden). */
    @Test
    public void themeScreenShowsThePreviewsDownloadsTheLauncherAndOpensTheInstaller() throws Exception {
        mainConfiguration();
        // The installer path the screen is expected to use; deleting it forces a fresh download.
        File apk = new File(Constants.StoragePaths.updateDir + "apptui_com.jalmelio.launcher.apk");
        apk.delete();
        ThemeDeTailActivity theme = open(ThemeDeTailActivity.class, themed());
        ViewGroup gallery = theme.findViewById(R.id.theme_gallery);
        // Three preview images load into the gallery, each view tagged with its url.
        AppHost.waitFor(() -> gallery.getChildCount() == 3, 5000);
        assertEquals(MEDIA + "theme_301_1.png", gallery.getChildAt(0).getTag());

        theme.findViewById(R.id.btn_download).performClick();
        // The download finishes asynchronously, and its completion starts the installer.
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertArrayEquals(media("app.apk"), Files.readAllBytes(apk.toPath()));
    }

    /** The launcher's package already on disk: the installer waits for the tap. Without the main configuration the screen opens too. */
    @Test
    public void theThemeScreenOpensTheInstallerOnlyOnATap() throws Exception {
        mainConfiguration();
        File apk = new File(Constants.StoragePaths.updateDir + "apptui_com.jalmelio.launcher.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), media("app.apk"));
        ThemeDeTailActivity theme = open(ThemeDeTailActivity.class, themed());
        assertNull(shadowOf(app).getNextStartedActivity());
        theme.findViewById(R.id.btn_download).performClick();
        assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

        // Empties the saved app list; the screen must still open and label its button.
        AppPrefs.getInstance(app).putString("main_apps", "");
        theme = open(ThemeDeTailActivity.class, themed());
        assertEquals("应用该主题桌面", ((TextView) theme.findViewById(R.id.btn_download)).getText().toString());
    }

    /** Images given to the theme gallery as a list of addresses load as those given as previews do. */
    @Test
    public void themeGalleryLoadsImagesGivenAsAddresses() throws Exception {
        mainConfiguration();
        ThemeDeTailActivity theme = open(ThemeDeTailActivity.class, wallpaper("201", "海边日落"));
        ((ThemeDetailGallery) theme.findViewById(R.id.gallery)).setImages(new ArrayList<>(Arrays.asList(MEDIA + "theme_301_1.png")));
        SimpleDraweeView image = (SimpleDraweeView) ((ViewGroup) theme.findViewById(R.id.theme_gallery)).getChildAt(0);
        AppHost.waitFor(() -> image.getController() != null, 5000);
    }

    /** The tag chips: six at most, five when the tags are long together. */
    @Test
    public void tagChipsAreLimited() {
        FlowTagAdapter chips = new FlowTagAdapter(app);
        chips.setTags(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f")));
        assertEquals(6, chips.getCount());
        chips.setTags(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g")));
        assertEquals(6, chips.getCount());
        chips.setTags(new ArrayList<>(Arrays.asList("星空夜景", "海边风景", "雪山云海", "樱花少女", "机甲出击", "萌宠", "炫酷")));
        assertEquals(5, chips.getCount());
    }
}

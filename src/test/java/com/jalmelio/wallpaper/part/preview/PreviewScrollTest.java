/*
 * Drives PreviewScrollActivity under Robolectric against a stub server, the way a user would: it
 * opens the activity with a listed video, swipes pages, and taps the tag, share, download and
 * voice controls. It then checks the intents started, the toasts, the preferences, the files on
 * disk and the requests the stub server recorded. Each test opens the activity through open(),
 * which waits until the pager has a view at its current position; page(), tags() and title() then
 * read that current page. Server counters from Api.count are read before the action, so the
 * assertions compare increases rather than totals. Both tests that reroute the detail answer
 * through detailAnswers put the previous route back in a finally block.
 */
package com.jalmelio.wallpaper.part.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.api.ApiClient;
import com.jalmelio.wallpaper.part.home.activity.PreviewScrollActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.bean.VideoEntity;
import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.preview.util.VideoFileUtils;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.part.share.ShareActivity;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.Api;
import stubserver.StubServer;

/** The scroll preview a home list tap opens, its pages, tags, play, download and apply, share and voice. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScrollTest {

    /**
     * Absolute URL fetched through ApiClient by listed(); it is also copied into each listed
     * video's listUrl.
     */
    private static final String LIST = "https://api.vendor.example/v3/json.php?do=Video.GetList";
    /**
     * Only the path and query, used as the stub server's route key for detail requests.
     */
    private static final String DETAIL = "/v3/json.php?do=Video.Detail";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The voice preference is set before any activity starts, so the voice label starts in its
        // enabled state and the toggle test can see it flip to false.
        app = AppHost.device();
        AppHost.bindDownloadService();
        AppPrefs.getInstance(app).putBoolean("open_voice", true);
    }

    /** The i-th video of the recommended list, as the list presenter hands it to its adapter. */
    static VideoBean listed(int i) {
        // blockingFirst waits for the list response on this thread; index i selects from the first
        // page of the list, whose six entries the first test relies on.
        VideoBean video = ApiClient.getInstance().getData(LIST, VideoEntity.class).blockingFirst().list.get(i);
        // listUrl is filled in here the same way the list presenter fills it before handing the
        // video on.
        video.listUrl = LIST;
        return video;
    }

    /** Opened as a tap in the recommended list opens it. */
    private PreviewScrollActivity open(VideoBean video, String from) throws Exception {
        // The "from" extra is "tuijian" for list taps and "LIVE_PAPER_SERVICE" when the live
        // wallpaper opens the preview.
        Intent intent = new Intent(app, PreviewScrollActivity.class).putExtra("video", video).putExtra("from", from);
        // setup() runs create, start and resume before the pager is checked.
        PreviewScrollActivity preview = Robolectric.buildActivity(PreviewScrollActivity.class, intent).setup().get();
        // page() is null until the layout manager has laid out the current position, so the tests
        // would fail at random without this wait of up to 5000 ms.
        AppHost.waitFor(() -> page(preview) != null, 5000);
        return preview;
    }

    private static RecyclerViewPager pager(PreviewScrollActivity preview) {
        return preview.findViewById(R.id.viewpager);
    }

    private static View page(PreviewScrollActivity preview) {
        RecyclerViewPager pager = pager(preview);
        // findViewByPosition returns null for a position that is not laid out, which is what
        // open() and the waits poll on.
        return pager.getLayoutManager().findViewByPosition(pager.getCurrentPosition());
    }

    private static List<String> tags(View page) {
        // Every child of the tag container is cast to TextView, so another kind of child would
        // throw here.
        ViewGroup chips = page.findViewById(R.id.detaltags);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            tags.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.video_title)).getText().toString();
    }

    /** The user's swipe up, to the next page. */
    private static void swipeUp(PreviewScrollActivity preview) throws Exception {
        RecyclerViewPager pager = pager(preview);
        int from = pager.getCurrentPosition();
        // A positive vertical velocity scrolls the content upward, moving the pager forward one
        // position.
        pager.fling(0, 4000);
        // Waiting for idle as well as the new position makes sure the neighbouring pages have been
        // bound before the test reads the current one.
        AppHost.waitFor(() -> pager.getCurrentPosition() == from + 1
                && pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 5000);
    }

    @Test
    public void pagesThroughTheListWithEachVideosTagsAndPlayThem() throws Exception {
        // Video 103 sits at pager position 2, one swipe after the opened position 1, so exactly
        // one more play of it is expected.
        int plays = Api.count("play:103");
        PreviewScrollActivity preview = open(listed(1), "tuijian");
        assertEquals(1, pager(preview).getCurrentPosition());
        assertTrue(title(page(preview)).startsWith("海浪拍岸"));
        // Tags arrive with the video's detail response after the page is shown, so they are polled
        // rather than asserted at once.
        AppHost.waitFor(() -> tags(page(preview)).equals(Arrays.asList("海边", "风景")), 5000);

        // The next page shows its own video and tags, though its neighbour was bound meanwhile, and plays.
        swipeUp(preview);
        assertTrue(title(page(preview)).startsWith("雪山云海"));
        AppHost.waitFor(() -> tags(page(preview)).equals(Arrays.asList("雪", "风景")), 5000);
        AppHost.waitFor(() -> Api.count("play:103") == plays + 1, 5000);

        // Near the end of the first page of the list (six videos), the next one is loaded.
        swipeUp(preview);
        swipeUp(preview);
        AppHost.waitFor(() -> ((LoadMoreHelper<?>) pager(preview).getAdapter()).getListItemCount() == 12, 5000);
        // Confirms the growth came from a list request for page 2 and not from anything else.
        assertTrue(StubServer.received().stream().anyMatch(r -> "Video.GetList".equals(r.param("do")) && "2".equals(r.param("page"))));

        // findViewById takes the first view with this id on the current page, whose tag the search
        // intent is expected to carry.
        page(preview).findViewById(R.id.flowTagItem).performClick();
        Intent search = shadowOf(preview).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("detailtag", search.getStringExtra("from"));
        assertEquals("二次元", search.getStringExtra("tag"));
    }

    /** The hint under the first page leads to the next one, made current, and its share icon opens the share board. */
    @Test
    public void theHintLeadsToTheNextPageWhoseShareIconOpensTheBoardWithItsLink() throws Exception {
        int plays = Api.count("play:103");
        PreviewScrollActivity preview = open(listed(1), "tuijian");
        page(preview).findViewById(R.id.preview_more).performClick();
        RecyclerViewPager pager = pager(preview);
        // The hint click must behave like a swipe: position 2, scrolling stopped, the detail's
        // tags shown and one more play of 103.
        AppHost.waitFor(() -> pager.getCurrentPosition() == 2 && pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && !tags(page(preview)).isEmpty() && Api.count("play:103") == plays + 1, 5000);
        page(preview).findViewById(R.id.video_share).performClick();
        Intent board = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), board.getComponent().getClassName());
        SharePOJO share = board.getParcelableExtra("SHAREPOJO");
        // The link and image come from the detail of video 103, the page the hint made current.
        assertEquals("https://contents.example/media/h5.html?video=103", share.url);
        assertEquals("https://contents.example/media/video_103.png", share.imageUrl);
    }

    /** The server answers each video's detail through {@code change}; answers the route to put back. */
    private static StubServer.Route detailAnswers(java.util.function.BiFunction<String, JsonObject, JsonObject> change) {
        // The array lets the handler reach the value route() returns, which is only known after
        // the lambda exists; route() returns the previous route, and the new handler delegates to
        // it.
        StubServer.Route[] detail = new StubServer.Route[1];
        detail[0] = StubServer.route(DETAIL, r -> {
            // The previous route's answer is decoded as UTF-8 and parsed, so change sees the
            // response the server would normally have sent.
            JsonObject o = new JsonParser().parse(new String(detail[0].answer(r).body, StandardCharsets.UTF_8)).getAsJsonObject();
            // change receives the requested video id and the parsed answer; its result is sent
            // back as JSON.
            return StubServer.Response.json(change.apply(r.param("id"), o).toString());
        });
        return detail[0];
    }

    /** The shown video's detail fails; its neighbour's, bound as the pager settled, comes: nothing is shared. */
    @Test
    public void aFailedDetailIsNotMadeGoodWithTheNeighboursLink() throws Exception {
        // Holds every detail answer until the swipe has settled, so both the shown page's and the
        // neighbour's answers arrive afterwards.
        CountDownLatch settled = new CountDownLatch(1);
        StubServer.Route before = detailAnswers((id, o) -> {
            try {
                settled.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Only the detail of 103, the page shown after the swipe, is turned into an error;
            // 104's detail keeps its share link.
            return "103".equals(id) ? new JsonParser().parse("{\"code\":500,\"message\":\"busy\"}").getAsJsonObject() : o;
        });
        try {
            PreviewScrollActivity preview = open(listed(1), "tuijian");
            swipeUp(preview);
            settled.countDown();
            // The request for 104 proves the neighbour was bound; the one-second run that follows
            // lets its answer be handled before sharing.
            AppHost.waitFor(() -> StubServer.received().stream().anyMatch(r -> "104".equals(r.param("id"))), 5000);
            AppHost.runUntil(() -> false, 1000);
            page(preview).findViewById(R.id.video_share).performClick();
            // Nothing may be started, even though the neighbour's detail with a link arrived after
            // the shown page's failure.
            assertNull(shadowOf(preview).getNextStartedActivity());
            assertEquals("接口没给，截个屏，分享给大家吧", ShadowToast.getTextOfLatestToast());
        } finally {
            // Counting down again matters when the test fails before the release: blocked handlers
            // are let go. A second countDown on a latch at zero has no effect.
            settled.countDown();
            StubServer.route(DETAIL, before);
        }
    }

    /** A detail whose share has no link: sharing says so, as for a missing share. */
    @Test
    public void aShareWithoutALinkIsNotShared() throws Exception {
        StubServer.Route before = detailAnswers((id, o) -> {
            // Only data.video.share.url is removed; the rest of the share object stays, so the
            // empty-link case differs from a missing share.
            o.getAsJsonObject("data").getAsJsonObject("video").getAsJsonObject("share").remove("url");
            return o;
        });
        try {
            PreviewScrollActivity preview = open(listed(1), "tuijian");
            // Non-empty tags show the detail has been applied before the share icon is tapped.
            AppHost.waitFor(() -> !tags(page(preview)).isEmpty(), 5000);
            page(preview).findViewById(R.id.video_share).performClick();
            assertEquals("接口没给，截个屏，分享给大家吧", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.route(DETAIL, before);
        }
    }

    @Test
    public void downloadsTheVideoThenOffersTheChooserForTheAppsLiveWallpaper() throws Exception {
        VideoBean video = listed(0);
        // The local path is derived from the video by WallpaperHelper; deleting it forces a real
        // download (delete returns false harmlessly if the file is absent).
        File file = new File(WallpaperHelper.getVideoFilePath(video));
        file.delete();
        int downloads = Api.count("video:101");
        PreviewScrollActivity preview = open(video, "tuijian");
        page(preview).findViewById(R.id.btn_download).performClick();
        // The dialog only appears once the download has finished, hence the longer wait of 10000
        // ms.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MXDialog, 10000);
        // Byte-for-byte equality with the stub's media file proves the whole body was written to
        // the derived path.
        assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA_DIR, "media/video_101.mp4").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(downloads + 1, Api.count("video:101"));

        // The sound dialog, then the system's live-wallpaper chooser for the app's own service.
        ((MXDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();
        // open_voice stays true after the OK button, matching what setUp stored.
        assertTrue(AppPrefs.getInstance(app).getBoolean("open_voice", false));
        // The wallpaper service is pointed at the downloaded file through the video_path
        // preference.
        assertEquals(file.getPath(), AppPrefs.getInstance(app).getString("video_path"));
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chooser must name the app's own wallpaper service as its component extra.
        assertEquals(new ComponentName(app, MovieLiveWallpaperMeixiuService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /** Rules of the download button: a video already on disk is used at once; a failed download says so and retries. */
    @Test
    public void aVideoOnDiskIsUsedAtOnceAndAFailedDownloadCanBeRetried() throws Exception {
        // listed(3) is video 104, whose media file is copied into place; REPLACE_EXISTING keeps a
        // rerun from failing on the leftover file.
        VideoBean video = listed(3);
        File file = new File(WallpaperHelper.getVideoFilePath(video));
        file.getParentFile().mkdirs();
        Files.copy(new File(StubServer.DATA_DIR, "media/video_104.mp4").toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        PreviewScrollActivity preview = open(video, "tuijian");
        page(preview).findViewById(R.id.btn_download).performClick();
        // Asserted without waiting: a file already on disk shows the dialog synchronously on the
        // click.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MXDialog);
        // No download request for 104 may have been made at all.
        assertEquals(0, Api.count("video:104"));

        // The server no longer has the file of this one.
        VideoBean gone = listed(2);
        // The stub server has no file at this path, so the download fails.
        gone.url = "https://contents.example/media/gone.mp4";
        TextView button = open(gone, "tuijian").findViewById(R.id.btn_download);
        button.performClick();
        // The failed state, once the download service has let the task go.
        AppHost.waitFor(() -> "下载壁纸".equals(button.getText().toString())
                && DownloadClient.getInstance().getFileEntity(gone.resid) == null, 10000);
        assertEquals("下载异常！请检查下网络", ShadowToast.getTextOfLatestToast());
        // Clearing the log means the later match can only be the retry's request.
        StubServer.clearReceived();
        button.performClick();
        AppHost.waitFor(() -> StubServer.received().stream().anyMatch(r -> r.path.equals("/media/gone.mp4")), 10000);
    }

    /** Opened by the live wallpaper (a double tap on the home screen) on the video it plays: the voice toggle. */
    @Test
    public void fromTheLiveWallpaperTheVoiceToggleMutesIt() throws Exception {
        // Makes the app's service the current live wallpaper before the preview is opened from it.
        AppHost.chooseOurLiveWallpaper();
        File file = new File(WallpaperHelper.getVideoFilePath(listed(4)));
        file.getParentFile().mkdirs();
        Files.copy(new File(StubServer.DATA_DIR, "media/video_105.mp4").toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        VideoBean playing = null;
        // The scan of local videos is searched for the entry whose url is the copied file's path;
        // if several matched, the last would win.
        for (VideoBean local : VideoFileUtils.reloadLocalVideos(app, true)) {
            playing = file.getPath().equals(local.url) ? local : playing;
        }
        assertNotNull(playing);
        // The live wallpaper opens the preview with both flags set, so they are set here as it
        // would set them.
        playing.isLocal = true;
        playing.isLivePaper = true;
        PreviewScrollActivity preview = open(playing, "LIVE_PAPER_SERVICE");
        TextView label = page(preview).findViewById(R.id.voice_title);
        // Enabled at first because setUp stored open_voice as true.
        assertEquals("桌面声音\n已开启", label.getText().toString());
        // Clearing the started services makes the next started service the one the toggle sends.
        shadowOf(app).clearStartedServices();

        page(preview).findViewById(R.id.voice_btn_id).performClick();
        // Read with a default of true, so false proves the toggle wrote the preference.
        assertFalse(AppPrefs.getInstance(app).getBoolean("open_voice", true));
        assertEquals("桌面声音\n已关闭", label.getText().toString());
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(MovieLiveWallpaperMeixiuService.class.getName(), command.getComponent().getClassName());
        // A default of 0 means the extra must be present and equal to 2.
        assertEquals(2, command.getIntExtra("wallpaper_set", 0));
    }
}

package com.prisanex.generalrefreshview.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.view.CardHeaderView;
import com.jalmelio.wallpaper.part.home.activity.ClassifyDetailActivity;
import com.jalmelio.wallpaper.part.home.activity.SpecialListActivity;
import com.jalmelio.wallpaper.part.home.view.GridMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import stubserver.StubServer;

/**
 * The load panel of the list screens, on their own layouts: an error answer shows the error panel; a tap on it shows
 * the loading panel and loads again; then the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadPanelTest {

    private static final String API = "https://api.vendor.example/v3/json.php?do=";

    /** The server answers the next request of this kind with an error, later ones as before. */
    private static void failOnce(String what) {
        AppHost.answerOnce(what, "{\"code\":500,\"message\":\"busy\"}");
    }

    private static long searches() {
        return StubServer.received().stream().filter(r -> "Search".equals(r.param("do"))).count();
    }

    /** Waits for the error panel, taps it and answers the list, once shown. */
    private static RecyclerView retry(Activity screen, int listId) throws Exception {
        View panel = screen.findViewById(R.id.error_view);
        View progress = panel.findViewById(R.id.progressBar);
        View text = panel.findViewById(R.id.textView);
        View main = screen.findViewById(R.id.main_view);
        AppHost.waitFor(() -> text.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, main.getVisibility());

        panel.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
        RecyclerView list = screen.findViewById(listId);
        AppHost.waitFor(() -> list.getChildCount() > 0, 10000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
        return list;
    }

    @Test
    public void videoListRetriesAfterAnError() throws Exception {
        Application app = AppHost.device();
        failOnce("Video.GetList");
        Intent intent = new Intent(app, ClassifyDetailActivity.class).putExtra("title", "风景")
                .putExtra("url", API + "Video.GetList&cate=1");
        retry(Robolectric.buildActivity(ClassifyDetailActivity.class, intent).setup().get(), R.id.recycler_view);
    }

    /** An error with a message of its own: a tap on the panel loads the list again. */
    @Test
    public void gridLoadsAgainFromATapAfterAnErrorWithAMessage() throws Exception {
        Application app = AppHost.device();
        Intent intent = AppHost.allTags(app);
        SpecialListActivity screen = Robolectric.buildActivity(SpecialListActivity.class, intent).setup().get();
        View panel = screen.findViewById(R.id.error_view);
        RecyclerView grid = screen.findViewById(R.id.listContainer);
        AppHost.waitFor(() -> grid.getChildCount() > 0, 10000);
        assertEquals(View.GONE, panel.getVisibility());
        int loads = StubServer.received().size();

        ((RefreshFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).onEvent(2, "busy");
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        AppHost.waitFor(() -> panel.getVisibility() == View.GONE, 10000);
        assertTrue(StubServer.received().size() > loads);
    }

    /** A pull on the header while the grid refreshes starts no second refresh. */
    @Test
    public void pullDuringARefreshStartsNoOther() throws Exception {
        Application app = AppHost.device();
        Intent intent = AppHost.allTags(app);
        SpecialListActivity screen = Robolectric.buildActivity(SpecialListActivity.class, intent).setup().get();
        GridMainView main = screen.findViewById(R.id.main_view);
        RecyclerView grid = screen.findViewById(R.id.listContainer);
        AppHost.waitFor(() -> grid.getChildCount() > 0, 10000);
        main.setRefreshing(true);
        AppHost.waitFor(() -> grid.getTop() > 0, 5000);
        long loads = searches();

        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 5; y < main.getHeight() / 2; y += 10) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, main.getHeight() / 2, 0));
        AppHost.runUntil(() -> searches() > loads, 2000);
        assertEquals(loads, searches());
    }

    /** The grid of a sub-tag starts over from the tap, then shows a card of each type the server sends. */
    @Test
    public void gridStartsOverAfterAnErrorAndShowsEachCardType() throws Exception {
        Application app = AppHost.device();
        failOnce("Search");
        Intent intent = AppHost.allTags(app);
        RecyclerView grid = retry(Robolectric.buildActivity(SpecialListActivity.class, intent).setup().get(), R.id.listContainer);
        assertEquals("当前网络不好，刷新看看！", ShadowToast.getTextOfLatestToast());
        Set<String> cards = new HashSet<>();
        for (int scroll = 0; scroll < 2; scroll++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                cards.add(grid.getChildAt(i).getClass().getSimpleName());
            }
            grid.scrollBy(0, 1000);
        }
        assertEquals("[CardHeaderView, CardViewGridImage, CardViewImageDesc]", new TreeSet<>(cards).toString());
    }

    /**
     * A grid page with a card, the header and a linked picture, then a refresh that sends no cards and an unlinked
     * picture: the header comes first and a tap on the picture opens nothing.
     */
    @Test
    public void gridRefreshedWithoutCardsStartsWithTheHeaderAndDropsTheOldLink() throws Exception {
        Application app = AppHost.device();
        String picture = "{\"cover\":{\"url\":\"https://contents.example/media/tag.png\"},\"span\":1";
        String page = "{\"code\":200,\"message\":\"ok\",\"data\":{%s\"listHeader\":{\"title\":\"壁纸\"},"
                + "\"list\":[%s],\"meta\":{\"next\":\"\"}}}";
        AppHost.answerOnce("Search", String.format(page, "\"cards\":[{\"type\":\"H_LIST\",\"data\":{}}],",
                picture + ",\"targetUri\":\"jalmelio://tag/list?url=x\"}"));
        Intent intent = AppHost.allTags(app);
        SpecialListActivity screen = Robolectric.buildActivity(SpecialListActivity.class, intent).setup().get();
        RecyclerView grid = screen.findViewById(R.id.listContainer);
        AppHost.waitFor(() -> grid.getChildCount() == 3, 10000);

        AppHost.answerOnce("Search", String.format(page, "", picture + "}"));
        ((GridMainView) screen.findViewById(R.id.main_view)).onRefresh();
        AppHost.waitFor(() -> grid.getChildCount() == 2, 10000);
        assertTrue(grid.getChildAt(0) instanceof CardHeaderView);
        grid.getChildAt(1).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The video lengths of the grid and of a video list read the same in a zone half an hour off the hour. */
    @Test
    public void videoLengthsIgnoreTheTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Application app = AppHost.device();
            Intent intent = AppHost.allTags(app);
            SpecialListActivity screen = Robolectric.buildActivity(SpecialListActivity.class, intent).setup().get();
            AppHost.waitFor(() -> screen.findViewById(R.id.play_time) != null, 10000);
            assertEquals("00:15", ((TextView) screen.findViewById(R.id.play_time)).getText().toString());
            intent = new Intent(app, ClassifyDetailActivity.class).putExtra("title", "风景").putExtra("url", API + "Video.GetList");
            Activity videos = Robolectric.buildActivity(ClassifyDetailActivity.class, intent).setup().get();
            AppHost.waitFor(() -> videos.findViewById(R.id.play_time) != null, 10000);
            assertEquals("00:15", ((TextView) videos.findViewById(R.id.play_time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

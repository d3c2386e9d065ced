/*
 * Tests MainActivity, started with init_ok as the splash starts it, against StubServer's answers.
 * setUp clears the stored main_channel and share_control, so each test begins with the fallback
 * tabs and the press-twice back behaviour. storeMain fetches do=Main through ApiRequests and saves
 * it as the splash would, which switches the tabs to the server's channels. Helpers select a tab
 * and wait for its rows, tap a row and return the intent it started, and count recorded requests
 * per do value. Several tests replace a StubServer route with one that wraps the replaced route's
 * answer, then put it back in finally so later tests get the usual answers.
 */
package com.jalmelio.wallpaper.part.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.common.swipe.RefreshLayout;
import com.jalmelio.wallpaper.part.enter.bean.MainEntity;
import com.jalmelio.wallpaper.part.home.activity.ClassifyDetailActivity;
import com.jalmelio.wallpaper.part.home.activity.LocalActivity;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.part.home.activity.PreviewScrollActivity;
import com.jalmelio.wallpaper.part.home.activity.SpecialListActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.fragment.AdWebviewListFragement;
import com.jalmelio.wallpaper.part.home.fragment.CommenListFragment;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;
import com.jalmelio.wallpaper.util.PrefsUtil;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The home screen, its tabs and their lists, from the intent the splash starts it with. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application AppHost.device() returns, obtained afresh in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.device();
        // An empty channel makes the home fall back to its own tabs [最新, 专题, 分类] until storeMain
        // saves the server's channels.
        AppPrefs.getInstance(app).putString("main_channel", "");
        // 0 keeps back as press-twice-to-exit; the back test sets 1 to get the exit dialog
        // instead.
        AppPrefs.getInstance(app).putInt("share_control", 0);
    }

    private MainActivity home() {
        // init_ok true is the extra the splash passes; setup() takes the activity to resumed, so
        // its pager, tabs and fragments exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("init_ok", true))
                .setup().get();
    }

    /** The do=Main answer stored as the splash stores it. */
    private void storeMain() throws Exception {
        // The request goes to the full API URL, and the subscriber stores the parsed MainEntity as
        // the splash does.
        ApiRequests.request("https://api.vendor.example/v3/json.php?do=Main", MainEntity.class)
                .subscribe(entity -> AppPrefs.getInstance(app).saveEntity(entity));
        // The answer arrives asynchronously, so the home is built only after the saved channel can
        // be read back.
        AppHost.waitFor(() -> AppPrefs.getInstance(app).getChannel() != null, 10000);
    }

    private static long requests(String what) {
        // Counts every request StubServer recorded with that do parameter; for example,
        // requests("Update") taken before and after a home start shows whether an update check
        // went out.
        return StubServer.received().stream().filter(r -> what.equals(r.param("do"))).count();
    }

    private static String titles(MainActivity home) {
        TabLayout tabs = home.findViewById(R.id.main_tab_layout);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText());
        }
        // List.toString gives the "[a, b, c]" form the tests compare against.
        return titles.toString();
    }

    /** Selects the tab and waits for its list to show rows. */
    private static RecyclerView tab(MainActivity home, int position, int listId) throws Exception {
        ViewPager pager = home.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(position);
        // The tag is the one FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, so this finds the fragment at that position.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + position);
        RecyclerView list = fragment.getView().findViewById(listId);
        // Rows arrive only after the list's network answer, so the list is returned once it has
        // children.
        AppHost.waitFor(() -> list.getChildCount() > 0, 10000);
        return list;
    }

    /** Taps the row's view (the row itself for 0) and answers what it started. */
    private static Intent tapRow(MainActivity home, RecyclerView list, int row, int viewId) {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so the row must
        // be on screen or this line throws.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        // getNextStartedActivity consumes the intent and is null when the tap started nothing,
        // which the sub-tag test relies on.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tabsFromTheStoredChannelOrTheFallbackAndTheIconsOpenTheirScreens() throws Exception {
        // Today's date as the last check makes the home skip the update check, which the unchanged
        // Update count below proves.
        PrefsUtil.putPref(app, "last_check_update", WallpaperHelper.getCurrentDate());
        long updates = requests("Update");
        MainActivity home = home();
        assertEquals("[最新, 专题, 分类]", titles(home));
        assertEquals("checked today already", updates, requests("Update"));

        home.findViewById(R.id.main_search_view).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is told it was opened from the home with from=commen.
        assertEquals("commen", search.getStringExtra("from"));
        home.findViewById(R.id.main_local_view).performClick();
        assertEquals(LocalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.main_setting_view).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // After storeMain the next home reads the server's channels, and with the date cleared
        // below it also checks for updates.
        storeMain();
        // An empty last check date makes the next home send exactly one Update request and store
        // today's date again.
        PrefsUtil.putPref(app, "last_check_update", "");
        home = home();
        // The stored channels replace the fallback, so 推荐 now comes first and 专题 is gone.
        assertEquals("[推荐, 最新, 分类]", titles(home));
        // The update check's answer is reported in a toast, here 12 new videos.
        assertEquals("今日更新：12 个视频壁纸", ShadowToast.getTextOfLatestToast());
        // The Update request goes out asynchronously, so the test waits for exactly one more than
        // the count taken at the start.
        AppHost.waitFor(() -> requests("Update") == updates + 1, 10000);
        assertEquals(WallpaperHelper.getCurrentDate(), PrefsUtil.getPref(app, "last_check_update", ""));

        Intent preview = tapRow(home, tab(home, 0, R.id.recycler_view), 0, R.id.video_image);
        assertEquals(PreviewScrollActivity.class.getName(), preview.getComponent().getClassName());
        // The first row's bean, resid 101, travels as a Parcelable, and from names the list it
        // came from: tuijian here, jinri for the fallback's first tab in the paging test.
        assertEquals("101", preview.<VideoBean>getParcelableExtra("video").resid);
        assertEquals("tuijian", preview.getStringExtra("from"));
    }

    @Test
    public void backTwiceExitsOrTheExitDialogWhenTheServerAsks() throws Exception {
        MainActivity home = home();
        // The first press only toasts; a second press finishes the home only if it follows soon
        // after.
        home.onBackPressed();
        assertEquals(app.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Two seconds pass, longer than the 1.5 s window the assert message names, so the next
        // press counts as a first press again.
        Thread.sleep(2000);
        home.onBackPressed();
        assertFalse("1.5 s passed: a first press again", home.isFinishing());
        // This press follows the previous one at once and finishes the home.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // share_control 1 makes back open the exit dialog instead of the toast.
        AppPrefs.getInstance(app).putInt("share_control", 1);
        home = home();
        home.onBackPressed();
        // The dialog shows after the press has been handled, so the test waits for it, up to 2000
        // ms.
        AppHost.waitFor(() -> exitDialog() != null, 2000);
        MXDialog dialog = exitDialog();
        assertEquals("退出应用", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(home.isFinishing());
        // Confirming finishes the home and also dismisses the dialog.
        dialog.findViewById(R.id.new_sure_btn).performClick();
        assertTrue(home.isFinishing());
        assertFalse(dialog.isShowing());
    }

    private static MXDialog exitDialog() {
        // getShownDialogs keeps every dialog shown so far, dismissed ones included, so only an
        // MXDialog still showing counts; null when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MXDialog && dialog.isShowing()) {
                return (MXDialog) dialog;
            }
        }
        return null;
    }

    /** Pages follow meta.next until there is none; a tap opens the preview of that video. */
    @Test
    public void videoListPagesThroughMetaNextAndATapOpensThePreview() throws Exception {
        MainActivity home = home();
        RecyclerView list = tab(home, 0, R.id.recycler_view);
        LoadMoreHelper<?> adapter = (LoadMoreHelper<?>) list.getAdapter();
        // The first page holds 6 videos; a scroll past the end asks for meta.next, page 2, which
        // brings the list to 12.
        assertEquals(6, adapter.getListItemCount());
        list.scrollBy(0, 10000);
        AppHost.waitFor(() -> adapter.getListItemCount() == 12, 10000);
        assertTrue(StubServer.received().stream().anyMatch(r -> "2".equals(r.param("page"))));
        list.scrollBy(0, 10000);
        // With no further page, a footer appears at position 12, right after the 12 videos.
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(12) != null, 5000);
        // The footer's second child is its text, which reads 没有更多内容了 once meta.next is empty.
        TextView footer = (TextView) ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(12).itemView).getChildAt(1);
        assertEquals("没有更多内容了", footer.getText().toString());

        // The list goes back to the top so row 0 has a view holder again before tapRow reads it.
        list.scrollToPosition(0);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        Intent preview = tapRow(home, list, 0, R.id.video_image);
        assertEquals(PreviewScrollActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("101", preview.<VideoBean>getParcelableExtra("video").resid);
        assertEquals("jinri", preview.getStringExtra("from"));
    }

    /** The first tab's video lengths read the same in a zone half an hour off the hour. */
    @Test
    public void videoLengthsIgnoreTheTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30, so a 15-second length formatted as a clock time in that zone
        // would not read 00:15; only zone-free formatting gives the asserted text.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            RecyclerView list = tab(home(), 0, R.id.recycler_view);
            assertEquals("00:15", ((TextView) list.getChildAt(0).findViewById(R.id.play_time)).getText().toString());
        } finally {
            // The default zone is JVM-wide, so it is restored even when the assert fails.
            TimeZone.setDefault(zone);
        }
    }

    /** A topic and a category open their video lists. */
    @Test
    public void topicAndCategoryOpenTheirVideoLists() throws Exception {
        MainActivity home = home();
        // Tab 1 lists topics; the row's image opens a list titled with the topic's name, whose url
        // ends in topic=1.
        Intent topic = tapRow(home, tab(home, 1, R.id.recycler_view), 0, R.id.classify_image);
        assertEquals("夏日清凉", topic.getStringExtra("title"));
        assertTrue(topic.getStringExtra("url").endsWith("do=Video.GetList&topic=1"));
        Intent category = tapRow(home, tab(home, 2, R.id.recycler_view), 0, R.id.classify_image);
        assertEquals(ClassifyDetailActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("风景", category.getStringExtra("title"));
        assertTrue(category.getStringExtra("url").endsWith("do=Video.GetList&cate=1"));

        // Building the detail from the tapped intent shows that title and url are all it needs: it
        // shows the title and requests cate=1.
        ClassifyDetailActivity detail = Robolectric.buildActivity(ClassifyDetailActivity.class, category).setup().get();
        assertEquals("风景", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        RecyclerView videos = detail.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> videos.getChildCount() > 0, 10000);
        assertTrue(StubServer.received().stream().anyMatch(r -> "1".equals(r.param("cate"))));
    }

    /** A tag loads its sub-tags, page by page; a sub-tag opens its grid or its web page. */
    @Test
    public void tagsLoadTheirSubTagsWhichOpenTheirLists() throws Exception {
        storeMain();
        MainActivity home = home();
        // With the stored channels, tab 2 is the tag screen, which shows a tag list and the first
        // tag's sub-tags.
        RecyclerView tags = tab(home, 2, R.id.tagsContainer);
        RecyclerView subTags = home.findViewById(R.id.subTagsContainer);
        AppHost.waitFor(() -> names(subTags).equals("[星空, 海边, 雪, 风景]"), 10000);
        // Three tags in all; tapping position 2 below replaces the sub-tags with that tag's.
        assertEquals(3, tags.getAdapter().getItemCount());

        // tapTag sends a down and an up inside the tag's view rather than calling performClick.
        tapTag(tags, 2);
        AppHost.waitFor(() -> names(subTags).equals("[猫, 狗, 夜景, 活动专题]"), 10000);

        // Sub-tag 3, 活动专题, opens SpecialListActivity with a web fragment; row 0, 猫, opens the same
        // activity with a grid fragment. viewId 0 clicks the row itself.
        Intent web = tapRow(home, subTags, 3, 0);
        assertEquals(SpecialListActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("活动专题", ((TagsPOJO.SubTags) web.getSerializableExtra("subTagPoJo")).name);
        SpecialListActivity page = Robolectric.buildActivity(SpecialListActivity.class, web).setup().get();
        // Which fragment fills frame_layout follows the sub-tag passed in subTagPoJo.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof AdWebviewListFragement);
        assertEquals("https://contents.example/media/h5.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        Intent grid = tapRow(home, subTags, 0, 0);
        page = Robolectric.buildActivity(SpecialListActivity.class, grid).setup().get();
        assertEquals("猫", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CommenListFragment);
    }

    /** An answer without tags shows the error panel alone; its tap loads the tags again. */
    @Test
    public void anAnswerWithoutTagsShowsTheErrorPanelWhoseTapLoadsThemAgain() throws Exception {
        storeMain();
        // The next Tag.GetList request gets an empty tags and list; later requests get the usual
        // answer, which the panel's tap relies on.
        AppHost.answerOnce("Tag.GetList", "{\"code\":200,\"data\":{\"tags\":[],\"list\":[],\"meta\":{\"next\":\"\"}}}");
        MainActivity home = home();
        View panel = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2")
                .getView().findViewById(R.id.error_view);
        // The panel's text turning visible marks that the empty answer has been handled.
        AppHost.waitFor(() -> panel.findViewById(R.id.textView).getVisibility() == View.VISIBLE, 10000);
        // A condition that is never true just lets the app run for 300 ms, so a late change that
        // hides the panel would show before the assert.
        AppHost.runUntil(() -> false, 300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The tap asks for the tags again, and this time the normal list answers.
        panel.performClick();
        RecyclerView subTags = home.findViewById(R.id.subTagsContainer);
        AppHost.waitFor(() -> names(subTags).equals("[星空, 海边, 雪, 风景]"), 10000);
    }

    /** A scroll to the sub-tags' end while a pull reloads them waits for the reload, which ends. */
    @Test
    public void aScrollDuringAPullOnTheSubTagsLetsThePullEnd() throws Exception {
        storeMain();
        // StubServer.route returns the route it replaces; it is kept in tags[0] so the new route
        // can call it and finally can restore it.
        String key = "/v3/json.php?do=Tag.GetList";
        CompletableFuture<Void> answer = new CompletableFuture<>();
        AtomicBoolean pulled = new AtomicBoolean();
        String[] next = new String[1];
        StubServer.Route[] tags = new StubServer.Route[1];
        // Every page has a next one (page 2 again); the pull's reload is held until answered.
        tags[0] = StubServer.route(key, r -> {
            // Once the pull has started, a first-page request (no page parameter) blocks the
            // server thread until answer completes, keeping the reload pending while the test
            // scrolls.
            if (pulled.get() && r.param("page") == null) {
                answer.join();
            }
            JsonObject o = new JsonParser().parse(new String(tags[0].answer(r).body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject meta = o.getAsJsonObject("data").getAsJsonObject("meta");
            // The first answer's meta.next is kept and written into every later answer, so each
            // page, page 2 included, claims another page and loading never runs out.
            if (next[0] == null) {
                next[0] = meta.get("next").getAsString();
            }
            meta.addProperty("next", next[0]);
            return StubServer.Response.json(o.toString());
        });
        try {
            MainActivity home = home();
            RecyclerView subTags = tab(home, 2, R.id.subTagsContainer);
            LinearLayoutManager rows = (LinearLayoutManager) subTags.getLayoutManager();
            // The test waits until the list is longer than the screen, so the later scroll to the
            // end can set off a page load.
            AppHost.waitFor(() -> rows.findLastVisibleItemPosition() < rows.getItemCount() - 1, 10000);
            RefreshLayout pull = home.findViewById(R.id.refreshLayout);
            View spinner = pull.findViewById(R.id.progressBar);
            // From here on, the first-page request the pull sends will block.
            pulled.set(true);
            long t = SystemClock.uptimeMillis();
            // Touch points from y 10 to 610 in 50 px steps: a down at 10, moves at 60 to 560 and
            // an up at 610, a 600 px downward drag through the layout's middle.
            for (int y = 10; y <= 610; y += 50) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : y == 610
                        ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, pull.getWidth() / 2f, y, 0));
            }
            AppHost.waitFor(() -> spinner.getVisibility() == View.VISIBLE, 5000);
            // Reaching the end while the reload is held asks for a next page in the middle of the
            // pull.
            subTags.scrollBy(0, 10000);
            // Releasing the held reload; the spinner must then hide, showing the scroll did not
            // leave the pull running.
            answer.complete(null);
            AppHost.waitFor(() -> spinner.getVisibility() == View.GONE, 5000);
        } finally {
            answer.complete(null);
            // Puts back the route that was replaced.
            StubServer.route(key, tags[0]);
        }
    }

    /** A sub-tag page that failed is asked for again on the next scroll. */
    @Test
    public void aSubTagPageThatFailedLoadsOnTheNextScroll() throws Exception {
        storeMain();
        // The next page-2 Tag.GetList request is answered with code 500; every later page 2 gets
        // the usual answer.
        failPageTwoOnce("Tag.GetList");
        RecyclerView subTags = tab(home(), 2, R.id.subTagsContainer);
        // asked=1 waits for the failed request, asked=2 for the retry that the next scroll must
        // send.
        for (int asked = 1; asked <= 2; asked++) {
            askPageTwo(subTags, "Tag.GetList", asked);
        }
        AppHost.waitFor(() -> names(subTags).equals("[星空, 海边, 雪, 风景]"), 10000);
    }

    /** A grid page that failed is asked for again on the next scroll. */
    @Test
    public void aGridPageThatFailedLoadsOnTheNextScroll() throws Exception {
        failPageTwoOnce("Search");
        // AppHost.allTags gives the intent that opens this grid screen.
        SpecialListActivity page = Robolectric.buildActivity(SpecialListActivity.class, AppHost.allTags(app)).setup().get();
        RecyclerView grid = page.findViewById(R.id.listContainer);
        AppHost.waitFor(() -> grid.getChildCount() > 0, 10000);
        // The rows shown after the first page; the retried page 2 must add 3 more.
        int shown = grid.getAdapter().getItemCount();
        for (int asked = 1; asked <= 2; asked++) {
            askPageTwo(grid, "Search", asked);
        }
        AppHost.waitFor(() -> grid.getAdapter().getItemCount() == shown + 3, 10000);
    }

    /** The API's next request for a page 2 fails. */
    private static void failPageTwoOnce(String what) {
        // Clears the record so the page-2 counts in askPageTwo start from zero in this test.
        StubServer.clearReceived();
        String key = "/v3/json.php?do=" + what;
        StubServer.Route[] before = new StubServer.Route[1];
        // The new route passes every non-page-2 request to the replaced route; on the first page-2
        // request it puts the replaced route back before failing, so the retry succeeds.
        before[0] = StubServer.route(key, r -> {
            if (!"2".equals(r.param("page"))) {
                return before[0].answer(r);
            }
            StubServer.route(key, before[0]);
            return StubServer.Response.json("{\"code\":500,\"message\":\"busy\"}");
        });
    }

    /** Scrolls the list back and to its end, until the API's page 2 was asked for that often. */
    private static void askPageTwo(RecyclerView list, String what, long times) throws Exception {
        // Scrolling up first moves the list off its end, so the following scroll reaches the end
        // anew.
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        // Only page-2 requests with this do value count, and at least that many must have been
        // recorded, so a repeated request does not stall the wait.
        AppHost.waitFor(() -> StubServer.received().stream()
                .filter(r -> what.equals(r.param("do")) && "2".equals(r.param("page"))).count() >= times, 10000);
        // A condition that is never true lets the app handle the answer for 200 ms before the next
        // scroll.
        AppHost.runUntil(() -> false, 200);
    }

    /** A row that showed a sub-tag, bound to one without description, icon or target, keeps none of the old ones. */
    @Test
    public void aSubTagWithoutDescriptionIconOrTargetKeepsNoneOfTheRowsFormerOnes() throws Exception {
        storeMain();
        String key = "/v3/json.php?do=Tag.GetList";
        StubServer.Route[] tags = new StubServer.Route[1];
        tags[0] = StubServer.route(key, r -> {
            StubServer.Response answer = tags[0].answer(r);
            // Only the answer for tag 3 is changed; every other request gets the replaced route's
            // answer unchanged.
            if (!"3".equals(r.param("tag"))) {
                return answer;
            }
            JsonObject o = new JsonParser().parse(new String(answer.body, StandardCharsets.UTF_8)).getAsJsonObject();
            // The first sub-tag of that answer, 猫, loses desc, icon and targetUri.
            JsonObject cat = o.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
            for (String field : new String[] {"desc", "icon", "targetUri"}) {
                cat.remove(field);
            }
            return StubServer.Response.json(o.toString());
        });
        try {
            MainActivity home = home();
            RecyclerView tagList = tab(home, 2, R.id.tagsContainer);
            RecyclerView subTags = home.findViewById(R.id.subTagsContainer);
            // All 4 icons of the first tag's sub-tags must show, so the rows reused for the next
            // tag had an icon and a description to carry over.
            AppHost.waitFor(() -> names(subTags).equals("[星空, 海边, 雪, 风景]") && icons(subTags) == 4, 10000);
            tapTag(tagList, 2);
            AppHost.waitFor(() -> names(subTags).equals("[猫, 狗, 夜景, 活动专题]"), 10000);
            View cat = subTags.findViewHolderForAdapterPosition(0).itemView;
            // The reused row shows an empty description and no drawable.
            assertEquals("", ((TextView) cat.findViewById(R.id.tagDesc)).getText().toString());
            assertNull(((ImageView) cat.findViewById(R.id.tagIcon)).getDrawable());
            // Without a target the tap starts nothing, so tapRow returns null.
            assertNull(tapRow(home, subTags, 0, 0));
        } finally {
            // Restores the replaced route.
            StubServer.route(key, tags[0]);
        }
    }

    private static void tapTag(RecyclerView tags, int position) {
        // getChildAt indexes laid-out children, so position is a visible index; it matches the
        // adapter position while the list is at its top.
        View tag = tags.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one time and sit 5 px inside the tag's top-left corner; getX and
            // getY are relative to the list, which receives the events.
            tags.dispatchTouchEvent(MotionEvent.obtain(t, t, action, tag.getX() + 5, tag.getY() + 5, 0));
        }
    }

    /** The sub-tag rows whose icon shows. */
    private static int icons(RecyclerView subTags) {
        int icons = 0;
        for (int i = 0; i < subTags.getChildCount(); i++) {
            ImageView icon = subTags.getChildAt(i).findViewById(R.id.tagIcon);
            // A row counts only when it has a tagIcon view that holds a drawable.
            icons += icon != null && icon.getDrawable() != null ? 1 : 0;
        }
        return icons;
    }

    private static String names(RecyclerView subTags) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < subTags.getChildCount(); i++) {
            TextView name = subTags.getChildAt(i).findViewById(R.id.tagName);
            // Rows without a tagName view are skipped, so only sub-tag names are listed.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names.toString();
    }
}

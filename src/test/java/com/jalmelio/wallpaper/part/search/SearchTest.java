/*
 * Drives SearchActivity under Robolectric. It reaches the activity from the home screen's search
 * icon, or builds it directly with the intent a detail tag or a link sends, then checks what the
 * activity requests from the stub server, what it shows, what it starts and what it stores. home()
 * clears the stub server's received log, so requested() only sees the current test's calls. Screen
 * content is read through allTexts, which collects visible, non-empty text depth-first.
 * assertResults waits for a Search request with the keyword and for the result pane's two section
 * labels. The history is read straight from shared preferences as the JSON array string the
 * activity stores.
 */
package com.jalmelio.wallpaper.part.search;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, opened from the home screen's search icon or a detail tag, with the config the splash stored. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void theHomesSearchShowsTheServersHotTagsAndTheFirstChipOpensTheMarket() throws Exception {
        SearchActivity search = searchFromHome();
        // Waits until the hot-tag container shows more than one visible text; the first chip is
        // checked apart from the server's tags.
        AppHost.waitFor(() -> texts(search, R.id.welcomeHotTagContainer).size() > 1, 10000);
        List<String> chips = texts(search, R.id.welcomeHotTagContainer);
        assertEquals("V锁屏", chips.get(0));
        assertTrue(chips.containsAll(Arrays.asList("星空", "夜景", "猫")));
        assertTrue(requested("Search.Hot", null));
        // A package with this name is installed so that an app exists to receive the market
        // intent, which the chip addresses to that package.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.xiaomi.market";
        shadowOf(search.getPackageManager()).installPackage(store);
        ((ViewGroup) search.findViewById(R.id.welcomeHotTagContainer)).getChildAt(0).performClick();
        Intent market = shadowOf(search).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.vlocker.locker"), market.getData());
        assertEquals("com.xiaomi.market", market.getPackage());
    }

    @Test
    public void typingShowsMatchingSuggestionsAndATapSearchesItAndRecordsIt() throws Exception {
        SearchActivity search = searchFromHome();
        // A single character is enough to trigger a suggestion request for it.
        type(search, "星");
        AppHost.waitFor(() -> texts(search, R.id.suggestListContainer).size() > 0, 10000);
        List<String> suggestions = texts(search, R.id.suggestListContainer);
        // The suggestions must match exactly and in order, not just include the typed text.
        assertEquals(Arrays.asList("星空", "星空延时"), suggestions);
        assertTrue(requested("Search.Suggest", "星"));
        ((RecyclerView) search.findViewById(R.id.suggestListContainer)).getChildAt(0).performClick();
        assertResults(search, "星空");
        // Tapping a suggestion records it: the history is a JSON array holding only that keyword.
        assertEquals("[\"星空\"]", history(search));
    }

    @Test
    public void submittingShowsTheResultGridAndAddsTheHistoryThatClearingEmpties() throws Exception {
        SearchActivity search = searchFromHome();
        type(search, "猫");
        search.findViewById(R.id.toolbarSubmitBtn).performClick();
        assertResults(search, "猫");
        // The input's clear icon leads back to the hot tags, where the history now shows the keyword.
        search.findViewById(R.id.toolbarClearIcon).performClick();
        // Lets pending UI work run for 100 ms before the panes are checked.
        AppHost.runUntil(() -> false, 100);
        assertEquals(View.GONE, search.findViewById(R.id.searchResult).getVisibility());
        assertEquals(Collections.singletonList("猫"), texts(search, R.id.welcomeHistoryTagContainer));
        search.findViewById(R.id.clearall).performClick();
        assertEquals(Collections.emptyList(), texts(search, R.id.welcomeHistoryTagContainer));
        // Clearing all leaves the history equal to the empty default that history() falls back to.
        assertEquals("", history(search));
    }

    @Test
    public void aDetailTagSearchesThatTagWithoutRecordingIt() throws Exception {
        MainActivity home = home();
        // What a detail screen's tag sends (PreviewScrollActivity, PreviewActivity, WallDeTailActivity).
        Intent tag = new Intent(home, SearchActivity.class).putExtra("from", "detailtag").putExtra("tag", "雪");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, tag).setup().get();
        // The tag is written into the input as well as searched.
        assertEquals("雪", ((TextView) search.findViewById(R.id.toolbarTextInput)).getText().toString());
        assertResults(search, "雪");
        // A tag search leaves no history entry.
        assertEquals("", history(search));
    }

    @Test
    public void startsWithoutAFromSearchTheirOwnKeyword() throws Exception {
        MainActivity home = home();
        // The keyword comes only from the link's query; there is no "from" extra.
        Intent link = new Intent(home, SearchActivity.class).setData(Uri.parse("jalmelio://search?keyword=猫"));
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, link).setup();
        assertResults(controller.get(), "猫");
        // A later start with the keyword as an extra searches that one, not the link's (singleTop: paused, the new
        // intent, resumed).
        controller.pause().newIntent(new Intent(home, SearchActivity.class).putExtra("keyword", "雪")).resume();
        assertResults(controller.get(), "雪");
        // One with no keyword at all shows the result pane as it was.
        controller.pause().newIntent(new Intent(home, SearchActivity.class)).resume();
        // Without a keyword, the result pane stays visible and no new search is asserted.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.searchResult).getVisibility());
    }

    @Test
    public void historyKeepsTheTenNewestFirstEvenWithoutHotTagsAndAnEmptyInputSearchesThePlaceholder() throws Exception {
        String hotKey = "/v3/json.php?do=Search.Hot";
        // The server is started before the route is replaced, so the replacement applies to it.
        StubServer.start();
        // An error status with an empty body makes the hot-tag load fail.
        StubServer.Route hot = StubServer.route(hotKey, r -> new StubServer.Response(500, "text/plain", new byte[0]));
        try {
            historyRules();
        } finally {
            // The previous hot-tag route is put back even if the history checks fail.
            StubServer.route(hotKey, hot);
        }
    }

    private static void historyRules() throws Exception {
        SearchActivity search = searchFromHome();
        // The hot tags fail: a toast, their section hidden; the history below still works.
        AppHost.waitFor(() -> "请检查网络是否正常，确认后重试么么哒~".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The hot section is hidden once its load fails.
        assertEquals(View.GONE, search.findViewById(R.id.hotmainlayout).getVisibility());
        // Twelve submits, with c repeated last.
        for (String keyword : "a b c d e f g h i j k c".split(" ")) {
            type(search, keyword);
            search.findViewById(R.id.toolbarSubmitBtn).performClick();
        }
        // Newest first, capped at ten: the repeated c moves to the front instead of being listed
        // twice, and the oldest keyword, a, is dropped. That gives c, k, j, i, h, g, f, e, d, b.
        assertEquals("[\"c\",\"k\",\"j\",\"i\",\"h\",\"g\",\"f\",\"e\",\"d\",\"b\"]", history(search));
        // A chip's own delete icon drops that keyword alone.
        search.findViewById(R.id.toolbarClearIcon).performClick();
        ViewGroup chips = search.findViewById(R.id.welcomeHistoryTagContainer);
        // The first chip is c; its own delete icon removes it, leaving k first.
        chips.getChildAt(0).findViewById(R.id.clearitem).performClick();
        assertEquals("k", texts(search, R.id.welcomeHistoryTagContainer).get(0));
        // Blank text is refused; empty text searches the server's placeholder without recording it.
        type(search, "  ");
        search.findViewById(R.id.toolbarSubmitBtn).performClick();
        assertEquals("搜索内容不可为空", ShadowToast.getTextOfLatestToast());
        // The clear icon empties the input; submitting empty text then searches the placeholder
        // the stub server supplied.
        search.findViewById(R.id.toolbarClearIcon).performClick();
        search.findViewById(R.id.toolbarSubmitBtn).performClick();
        assertResults(search, "星空");
        // Neither the blank text nor the placeholder went into the history.
        assertTrue(history(search).startsWith("[\"k\",\"j\","));
        // The delete-all icon empties the history back to the empty default.
        search.findViewById(R.id.welcomeHistoryTagDelIcon).performClick();
        assertEquals("", history(search));
    }

    /** From the app's launcher through the splash (permissions granted) to the home screen. */
    private static MainActivity home() throws Exception {
        AppHost.device();
        // The received log is cleared after the device is set up, so only this test's requests
        // count.
        StubServer.clearReceived();
        return (MainActivity) AppHost.launch(MainActivity.class, null);
    }

    private static SearchActivity searchFromHome() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.main_search_view).performClick();
        // follow returns the SearchActivity that the icon's click started from home.
        return AppHost.follow(home, SearchActivity.class);
    }

    /** The user types into the focused input (Robolectric's activity reports no focus by itself). */
    private static void type(SearchActivity search, String text) {
        TextView input = search.findViewById(R.id.toolbarTextInput);
        // The shadow's current focus has to be set by hand, or the activity would see no focused
        // view when it reads it.
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText(text);
    }

    private static void assertResults(SearchActivity search, String keyword) throws Exception {
        View results = search.findViewById(R.id.searchResult);
        assertEquals(View.VISIBLE, results.getVisibility());
        // The matching videos' grid card, then the matching wallpapers.
        AppHost.waitFor(() -> requested("Search", keyword)
                && allTexts(results).containsAll(Arrays.asList("视频", "壁纸")), 10000);
    }

    private static boolean requested(String api, String keyword) {
        // A null keyword matches any request to the given api.
        return StubServer.received().stream().anyMatch(r -> api.equals(r.param("do"))
                && (keyword == null || keyword.equals(r.param("keyword"))));
    }

    private static String history(Activity a) {
        // Reads the "history" key from the "mainperference" file, opened in mode 0 (private); an
        // absent key gives "".
        return a.getSharedPreferences("mainperference", 0).getString("history", "");
    }

    private static List<String> texts(Activity a, int id) {
        return allTexts(a.findViewById(id));
    }

    private static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view contributes nothing, and neither do its children; empty TextViews are
        // skipped.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // The loop checks visibility and the ViewGroup type on every pass, so a non-group or a
        // hidden view never iterates; recursing child by child gives depth-first order.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
                && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}

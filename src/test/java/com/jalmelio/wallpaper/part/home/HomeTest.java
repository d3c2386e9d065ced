package com.jalmelio.wallpaper.part.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J2–J4: the home screen, its tabs and their lists, from the intent the splash starts it with. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.device();
        AppPrefs.getInstance(app).putString("main_channel", "");
        AppPrefs.getInstance(app).putInt("share_control", 0);
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("init_ok", true))
                .setup().get();
    }

    /** The do=Main answer stored as the splash stores it. */
    private void storeMain() throws Exception {
        ApiRequests.request("https://api.vendor.example/v3/json.php?do=Main", MainEntity.class)
                .subscribe(entity -> AppPrefs.getInstance(app).saveEntity(entity));
        AppHost.waitFor(() -> AppPrefs.getInstance(app).getChannel() != null, 10000);
    }

    private static long requests(String what) {
        return StubServer.received().stream().filter(r -> what.equals(r.param("do"))).count();
    }

    private static String titles(MainActivity home) {
        TabLayout tabs = home.findViewById(R.id.main_tab_layout);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    /** Selects the tab and waits for its list to show rows. */
    private static RecyclerView tab(MainActivity home, int position, int listId) throws Exception {
        ViewPager pager = home.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(position);
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + position);
        RecyclerView list = fragment.getView().findViewById(listId);
        AppHost.waitFor(() -> list.getChildCount() > 0, 10000);
        return list;
    }

    /** Taps the row's view (the row itself for 0) and answers what it started. */
    private static Intent tapRow(MainActivity home, RecyclerView list, int row, int viewId) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tabsFromTheStoredChannelOrTheFallbackAndTheIconsOpenTheirScreens() throws Exception {
        PrefsUtil.putPref(app, "last_check_update", WallpaperHelper.getCurrentDate());
        long updates = requests("Update");
        MainActivity home = home();
        assertEquals("[最新, 专题, 分类]", titles(home));
        assertEquals("checked today already", updates, requests("Update"));

        home.findViewById(R.id.main_search_view).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("commen", search.getStringExtra("from"));
        home.findViewById(R.id.main_local_view).performClick();
        assertEquals(LocalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.main_setting_view).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        storeMain();
        PrefsUtil.putPref(app, "last_check_update", "");
        home = home();
        assertEquals("[推荐, 最新, 分类]", titles(home));
        assertEquals("今日更新：12 个视频壁纸", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> requests("Update") == updates + 1, 10000);
        assertEquals(WallpaperHelper.getCurrentDate(), PrefsUtil.getPref(app, "last_check_update", ""));

        Intent preview = tapRow(home, tab(home, 0, R.id.recycler_view), 0, R.id.video_image);
        assertEquals(PreviewScrollActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("101", preview.<VideoBean>getParcelableExtra("video").resid);
        assertEquals("tuijian", preview.getStringExtra("from"));
    }

    @Test
    public void backTwiceExitsOrTheExitDialogWhenTheServerAsks() throws Exception {
        MainActivity home = home();
        home.onBackPressed();
        assertEquals(app.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Thread.sleep(2000);
        home.onBackPressed();
        assertFalse("1.5 s passed: a first press again", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        AppPrefs.getInstance(app).putInt("share_control", 1);
        home = home();
        home.onBackPressed();
        AppHost.waitFor(() -> exitDialog() != null, 2000);
        MXDialog dialog = exitDialog();
        assertEquals("退出应用", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(home.isFinishing());
        dialog.findViewById(R.id.new_sure_btn).performClick();
        assertTrue(home.isFinishing());
        assertFalse(dialog.isShowing());
    }

    private static MXDialog exitDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MXDialog && dialog.isShowing()) {
                return (MXDialog) dialog;
            }
        }
        return null;
    }

    /** J3: pages follow meta.next until there is none; a tap opens the preview of that video. */
    @Test
    public void videoListPagesThroughMetaNextAndATapOpensThePreview() throws Exception {
        MainActivity home = home();
        RecyclerView list = tab(home, 0, R.id.recycler_view);
        LoadMoreHelper<?> adapter = (LoadMoreHelper<?>) list.getAdapter();
        assertEquals(6, adapter.getListItemCount());
        list.scrollBy(0, 10000);
        AppHost.waitFor(() -> adapter.getListItemCount() == 12, 10000);
        assertTrue(StubServer.received().stream().anyMatch(r -> "2".equals(r.param("page"))));
        list.scrollBy(0, 10000);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(12) != null, 5000);
        TextView footer = (TextView) ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(12).itemView).getChildAt(1);
        assertEquals("没有更多内容了", footer.getText().toString());

        list.scrollToPosition(0);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        Intent preview = tapRow(home, list, 0, R.id.video_image);
        assertEquals(PreviewScrollActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("101", preview.<VideoBean>getParcelableExtra("video").resid);
        assertEquals("jinri", preview.getStringExtra("from"));
    }

    /** J4: a topic and a category open their video lists. */
    @Test
    public void topicAndCategoryOpenTheirVideoLists() throws Exception {
        MainActivity home = home();
        Intent topic = tapRow(home, tab(home, 1, R.id.recycler_view), 0, R.id.classify_image);
        assertEquals("夏日清凉", topic.getStringExtra("title"));
        assertTrue(topic.getStringExtra("url").endsWith("do=Video.GetList&topic=1"));
        Intent category = tapRow(home, tab(home, 2, R.id.recycler_view), 0, R.id.classify_image);
        assertEquals(ClassifyDetailActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("风景", category.getStringExtra("title"));
        assertTrue(category.getStringExtra("url").endsWith("do=Video.GetList&cate=1"));

        ClassifyDetailActivity detail = Robolectric.buildActivity(ClassifyDetailActivity.class, category).setup().get();
        assertEquals("风景", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        RecyclerView videos = detail.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> videos.getChildCount() > 0, 10000);
        assertTrue(StubServer.received().stream().anyMatch(r -> "1".equals(r.param("cate"))));
    }

    /** J4: a tag loads its sub-tags, page by page; a sub-tag opens its grid or its web page. */
    @Test
    public void tagsLoadTheirSubTagsWhichOpenTheirLists() throws Exception {
        storeMain();
        MainActivity home = home();
        RecyclerView tags = tab(home, 2, R.id.tagsContainer);
        RecyclerView subTags = home.findViewById(R.id.subTagsContainer);
        AppHost.waitFor(() -> names(subTags).equals("[星空, 海边, 雪, 风景]"), 10000);
        assertEquals(3, tags.getAdapter().getItemCount());

        View third = tags.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tags.dispatchTouchEvent(MotionEvent.obtain(t, t, action, third.getX() + 5, third.getY() + 5, 0));
        }
        AppHost.waitFor(() -> names(subTags).equals("[猫, 狗, 夜景, 活动专题]"), 10000);

        Intent web = tapRow(home, subTags, 3, 0);
        assertEquals(SpecialListActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("活动专题", ((TagsPOJO.SubTags) web.getSerializableExtra("subTagPoJo")).name);
        SpecialListActivity page = Robolectric.buildActivity(SpecialListActivity.class, web).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof AdWebviewListFragement);
        assertEquals("https://contents.example/media/h5.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        Intent grid = tapRow(home, subTags, 0, 0);
        page = Robolectric.buildActivity(SpecialListActivity.class, grid).setup().get();
        assertEquals("猫", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CommenListFragment);
    }

    private static String names(RecyclerView subTags) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < subTags.getChildCount(); i++) {
            TextView name = subTags.getChildAt(i).findViewById(R.id.tagName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names.toString();
    }
}

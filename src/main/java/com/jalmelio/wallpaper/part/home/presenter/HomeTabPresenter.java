/*
 * Prepares the home screen: setup does update bookkeeping and then builds the tab fragments, which
 * loadFragments hands to the FragmentListCallback. The channel configuration stored in AppPrefs
 * decides which fragment types are built and which URL each one loads, with fixed endpoints as
 * fallbacks. Each branch yields exactly three fragments in a fixed order.
 */
package com.jalmelio.wallpaper.part.home.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.enter.bean.ChannelBean;
import com.jalmelio.wallpaper.part.home.activity.FragmentListCallback;
import com.jalmelio.wallpaper.part.home.fragment.ClassifyFragment;
import com.jalmelio.wallpaper.part.home.fragment.MainTagFragment;
import com.jalmelio.wallpaper.part.home.fragment.RecommendVideoFragment;
import com.jalmelio.wallpaper.part.home.fragment.SpecialFragment;
import com.jalmelio.wallpaper.part.home.fragment.TuiJianVideoFragment;
import com.jalmelio.wallpaper.update.control.UpdateChecker;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.jalmelio.wallpaper.util.PrefsUtil;

import java.util.ArrayList;

public class HomeTabPresenter {
    private FragmentListCallback callback;

    public HomeTabPresenter(FragmentListCallback callback) {
        this.callback = callback;
    }

    public void setup(Context context) {
        UpdateChecker.hasSavedUpgrade(context);
        MarketUtil.recordHourSlot(context);
        // The automatic update check runs at most once per date value. The stored string is
        // compared with WallpaperHelper.getCurrentDate() and overwritten with it after the check
        // is started.
        String lastUpdate = PrefsUtil.getPref(context, "last_check_update", "");
        if (!lastUpdate.equals(WallpaperHelper.getCurrentDate())) {
            UpdateChecker.checkUpdateAuto(context, false);
            PrefsUtil.putPref(context, "last_check_update", WallpaperHelper.getCurrentDate());
        }

        loadFragments(context);
    }

    public void loadFragments(Context context) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ChannelBean channel = AppPrefs.getInstance(context).getChannel();

        // With a stored channel, each slot uses the channel's targetUrl when it is non-empty and a
        // fixed endpoint otherwise. The third slot also changes type: MainTagFragment for a
        // channel category URL, ClassifyFragment for the fallback.
        if (channel != null) {
            if (channel.commond != null && channel.commond.targetUrl != null && !TextUtils.isEmpty(channel.commond.targetUrl)) {
                fragments.add(TuiJianVideoFragment.newInstance(channel.commond.targetUrl));
            } else {
                fragments.add(TuiJianVideoFragment.newInstance("https://api.vendor.example/v3/json.php?do=Video.GetList"));
            }

            if (channel.newest != null && channel.newest.targetUrl != null && !TextUtils.isEmpty(channel.newest.targetUrl)) {
                fragments.add(RecommendVideoFragment.newInstance(channel.newest.targetUrl));
            } else {
                fragments.add(RecommendVideoFragment.newInstance("https://api.vendor.example/v3/json.php?do=Video.GetList&sort=ctime"));
            }

            if (channel.category != null && channel.category.targetUrl != null && !TextUtils.isEmpty(channel.category.targetUrl)) {
                fragments.add(MainTagFragment.newInstance(channel.category.targetUrl));
            } else {
                fragments.add(ClassifyFragment.newInstance("https://api.vendor.example/v3/json.php?do=Category.GetList"));
            }

        } else {
            // Without a channel, the first slot is a RecommendVideoFragment rather than a
            // TuiJianVideoFragment, and the second is a SpecialFragment.
            Log.i("pww", "commondBean=========tar===22==");
            fragments.add(RecommendVideoFragment.newInstance("https://api.vendor.example/v3/json.php?do=Video.GetList"));
            fragments.add(SpecialFragment.newInstance("https://api.vendor.example/v3/json.php?do=Video.TopicList"));
            fragments.add(ClassifyFragment.newInstance("https://api.vendor.example/v3/json.php?do=Category.GetList"));
        }

        // Each call builds a new list of new fragment instances, so calling loadFragments again
        // replaces every tab's fragment.
        callback.setFragments(fragments);
    }


}

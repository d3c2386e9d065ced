/*
 * Serves a caller-built fragment list to a FragmentPagerAdapter: a position indexes that list
 * directly for the page and for its title.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalmelio.wallpaper.part.home.fragment.RecommendVideoFragment;
import com.jalmelio.wallpaper.part.home.fragment.SpecialFragment;
import com.jalmelio.wallpaper.part.home.fragment.TuiJianVideoFragment;

import java.util.ArrayList;

/**
 * The home tabs, in the order HomeTabPresenter built them; each tab is titled by its kind of list.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list itself, not a copy; a size change is seen by getCount.
     */
    private ArrayList<Fragment> fragments;

    public MainViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Classes are tested in order, and any fragment matching none of the three gets "分类"; for
        // example, a SpecialFragment gets "专题".
        Fragment fragment = fragments.get(position);
        if (fragment instanceof TuiJianVideoFragment) {
            return "推荐";
        } else if (fragment instanceof RecommendVideoFragment) {
            return "最新";
        } else if (fragment instanceof SpecialFragment) {
            return "专题";
        }
        // ClassifyFragment and MainTagFragment
        return "分类";
    }
}

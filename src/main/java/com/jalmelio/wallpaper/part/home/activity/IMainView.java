package com.jalmelio.wallpaper.part.home.activity;

/**
 * The home screen as HomeTabPresenter sees it: it takes the tab fragments.
 */
public interface IMainView extends FragmentListCallback {
}

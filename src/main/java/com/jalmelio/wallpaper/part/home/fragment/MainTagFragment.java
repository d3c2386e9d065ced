/*
 * Hosts a TagsMainView that loads tags from the "menu_url" argument. newInstance stores the URL,
 * onCreate reads it, and onCreateView hands it to the view. A refresh calls setUrl again with the
 * same URL rather than a separate refresh method.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.home.view.TagsMainView;
import com.prisanex.generalrefreshview.load.LoadContracts;
import com.prisanex.generalrefreshview.load.RefreshFragment;

public class MainTagFragment extends RefreshFragment implements LoadContracts.EventListener {

    private String mTargetUrl;
    /**
     * mainView is assigned only in onCreateView, so onRefresh must run after the view exists.
     */
    TagsMainView mainView;

    public static MainTagFragment newInstance(String targetUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("menu_url", targetUrl);
        MainTagFragment fragment = new MainTagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetUrl = getArguments().getString("menu_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getInflateView(R.layout.tm_home_fragment_tags, inflater, container);
        mainView = view.findViewById(R.id.main_view);
        if (mainView != null) {
            if (mTargetUrl != null) {
                mainView.setUrl(mTargetUrl);
            } else if (getArguments() != null) {
                // This fallback reads the same "menu_url" argument directly from the bundle.
                mainView.setUrl(getArguments().getString("menu_url"));
            }
        }
        return view;
    }


    @Override
    public void onRefresh() {
        // A refresh re-sends the stored argument URL, and nothing here changes it to a different
        // one.
        mainView.setUrl(mTargetUrl);
    }
}

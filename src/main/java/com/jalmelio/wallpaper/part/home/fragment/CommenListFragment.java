/*
 * Hosts a GridMainView that loads the list at the "menu_url" argument. The URL is read in onCreate
 * and handed to the view in onCreateView. Both pull-to-refresh and updateChannel ask the view to
 * refresh and pass isNoinit, which is false on the first such call and true on every later one.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.home.view.GridMainView;
import com.prisanex.generalrefreshview.load.LoadContracts;
import com.prisanex.generalrefreshview.load.RefreshFragment;

public class CommenListFragment extends RefreshFragment implements LoadContracts.EventListener{

    private GridMainView mainView;
    private String mTargetUrl;
    private boolean isNoinit = false;


    public static CommenListFragment newInstance(String targetUrl) {
        Bundle mBundle = new Bundle();
        mBundle.putString("menu_url", targetUrl);
        CommenListFragment fragment = new CommenListFragment();
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetUrl = getArguments().getString("menu_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getInflateView(R.layout.tm_home_fragment_cate, inflater, container);
        mainView = view.findViewById(R.id.main_view);
        if (mainView != null) {
            if (mTargetUrl != null) {
                    mainView.setUrl(mTargetUrl);
            } else if (getArguments() != null) {
                    mainView.setUrl(getArguments().getString("menu_url"));
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // mainView is assigned in onCreateView, so a refresh has to come after the view exists,
        // and it always reuses the argument URL.
        mainView.refresh(isNoinit,mTargetUrl);
        if (!isNoinit)
            isNoinit = true;
    }

    /**
     * The parameter shadows the field, so mTargetUrl itself is not changed, and a later onRefresh
     * goes back to the argument URL.
     */
    public void updateChannel(String mTargetUrl) {
        mainView.refresh(isNoinit,mTargetUrl);
        if (!isNoinit)
            isNoinit = true;
    }


}

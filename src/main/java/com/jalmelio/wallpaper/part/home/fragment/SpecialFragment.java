/*
 * Shows a channel's special items as a single vertical list fetched in one request. onCreate reads
 * the target URL from the arguments, and lazyLoad asks the presenter for the list. onInitSuccess
 * either builds the adapter with load-more turned off or appends to the existing one. A custom
 * decoration adds a gap above the first row and below every row.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.presenter.SpecialPresenter;
import com.jalmelio.wallpaper.part.home.adapter.SpecialAdapter;
import com.jalmelio.wallpaper.part.home.bean.SpecialBean;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.ArrayList;

public class SpecialFragment extends LazyLoadFragment implements  IMainVideoView<SpecialBean> {

    private RecyclerView mRecyclerView;
    private SpecialAdapter mAdapter;

    private String mTargetUrl;
    private SpecialPresenter mPresenter;

    /**
     * The URL is stored under "menu_url", which onCreate reads into mTargetUrl.
     */
    public static SpecialFragment newInstance(String channelUrl) {
        SpecialFragment fragment = new SpecialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("menu_url",channelUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SpecialFragment() {
        mPresenter = new SpecialPresenter(this);
    }

    @Override
    protected int getResId() {
        return R.layout.main_classify_layout;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // The layout manager is set as soon as the view exists. The adapter waits for the first
        // result.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new CustomDecoration(getContext()));
    }

    @Override
    protected void lazyLoad(boolean isRetry) {
        // 0: show the loading state
        if (isRetry) {
            onEvent(0);
        }
        // The answer comes through onInitSuccess or onInitError, and failure sends event 2.
        mPresenter.loadSpecials(mTargetUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetUrl = getArguments().getString("menu_url");
    }

    @Override
    public void onInitSuccess(ArrayList<SpecialBean> data) {
        onEvent(1);

        if(mAdapter == null) {
            mAdapter = new SpecialAdapter(getContext(), this);
            // Load-more is turned off before the data goes in, and no load-more listener is
            // registered.
            mAdapter.setLoadMoreEnable(false);
            mAdapter.setData(data);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // A later initial result, such as one from a retry, is added to the existing items.
            mAdapter.addData(data);
        }
    }

    @Override
    public void onInitError() {
        onEvent(2);
    }

    @Override
    public void onLoadSuccess(ArrayList<SpecialBean> data) {

    }

    @Override
    public void onLoadError(String errorMsg) {

    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener eventListener) {

    }

    @Override
    public void onParentEvent(int content) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Here super runs first, and the presenter is cancelled after it.
        mPresenter.cancel();
    }

    private class CustomDecoration extends RecyclerView.ItemDecoration {
        private final int dp_10;
        private final int dp_5;

        public CustomDecoration(Context context) {
            this.dp_10 = (int) WallpaperHelper.dpToPx(context, 10);
            this.dp_5 = (int) WallpaperHelper.dpToPx(context, 5);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The first row gets 10 dp above it, and every row, including the first, gets 5 dp
            // below.
            if (position == 0) {
                outRect.top = dp_10;
                outRect.bottom = dp_5;
            } else
                outRect.bottom = dp_5;
        }
    }
    
}

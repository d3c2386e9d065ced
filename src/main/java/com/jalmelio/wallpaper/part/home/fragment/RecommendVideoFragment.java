/*
 * Shows a channel's videos in a two-column grid with paged loading. newInstance stores the channel
 * URL in the arguments, onCreate reads it and builds the grid, and lazyLoad asks the presenter for
 * the first page. The first successful page creates the adapter and attaches the grid. After that,
 * the adapter's load-more callback drives further pages, and their results arrive in onLoadSuccess
 * or onLoadError. updateChannel restarts the same flow for another URL, and onDestroyView cancels
 * the presenter and releases the adapter.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.presenter.VideoListPresenter;
import com.jalmelio.wallpaper.part.home.adapter.VideoAdapter;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.ArrayList;

public class RecommendVideoFragment extends LazyLoadFragment implements IMainVideoView<VideoBean>, LoadMoreHelper.LoadMoreListener {

    private RecyclerView mRecyclerView;

    private GridLayoutManager mGridLayoutManager;
    private VideoAdapter mAdapter;

    private VideoListPresenter mVideoPresenter;
    protected String mChannelUrl;

    /**
     * The URL is stored under "menu_url", the key onCreate reads. A fragment created any other way
     * has null arguments at that point.
     */
    public static RecommendVideoFragment newInstance(String channelUrl) {
        Bundle args = new Bundle();
        args.putString("menu_url", channelUrl);
        RecommendVideoFragment fragment = new RecommendVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RecommendVideoFragment() {
        mVideoPresenter = new VideoListPresenter(this);
        // Pages are trimmed to whole rows of the two-column grid.
        mVideoPresenter.setPageSize(2);
    }

    @Override
    protected int getResId() {
        return R.layout.video_fragment_layout;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new CustomDecoration(getContext()));
    }

    @Override
    public void lazyLoad(boolean isRetry) {
        // 0: show the loading state
        if (isRetry) {
            onEvent(0);
        }
        // The first page arrives through onInitSuccess or onInitError.
        mVideoPresenter.loadFirstPage(mChannelUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannelUrl = getArguments().getString("menu_url");
        // The grid is built here but attached only in onInitSuccess, together with the adapter.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);

        // items of view type 2 span the whole row
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads mAdapter, which works only because the grid is attached in the
                // same step as the adapter. That way no layout runs while mAdapter is null.
                return mAdapter.getItemViewType(position) == LoadMoreHelper.TYPE_LOAD_MORE ? mGridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onInitSuccess(ArrayList<VideoBean> data) {
        onEvent(1);

        // The first page builds the adapter. A later initial page, such as one after
        // updateChannel, is added to the cleared adapter.
        if (mAdapter == null) {
            mAdapter = new VideoAdapter(getContext(), this);
            mAdapter.setData(data);
            mAdapter.setOnLoadMoreListener(this);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        } else
            mAdapter.addData(data);

    }

    @Override
    public void onInitError() {
        // Failure of the first page sends event 2 rather than showing a list.
        onEvent(2);
    }

    @Override
    public void onLoadMore() {
        // The footer shows its loading state first, then the next page is requested. The reply
        // comes back through onLoadSuccess or onLoadError.
        mAdapter.showLoadMoreLoading();
        mVideoPresenter.loadMore();
    }

    @Override
    public void onLoadSuccess(ArrayList<VideoBean> data) {
        mAdapter.addData(data);
        // After each appended page, the footer switches to its end state until the next load-more.
        mAdapter.showLoadMoreEnd();
    }

    @Override
    public void onLoadError(String errorMsg) {
        // The error text is passed to the footer's retry state.
        mAdapter.showLoadMoreRetry(errorMsg);
    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener eventListener) {

    }

    @Override
    public void onParentEvent(int content) {

    }

    /**
     * This method needs onCreate to have built the grid. It scrolls to the top and clears old
     * items before reloading. lazyLoad(false) skips the loading event, so that event is sent here
     * directly.
     */
    public void updateChannel(String channelUrl) {
        this.mChannelUrl = channelUrl;
        mGridLayoutManager.scrollToPositionWithOffset(0, 0);
        if (mAdapter != null) mAdapter.clearData();
        onEvent(0);
        lazyLoad(false);
    }

    @Override
    public void onDestroyView() {
        mVideoPresenter.cancel();
        // Any exception is swallowed here, including the one thrown when no page ever loaded and
        // mAdapter is still null.
        try {
            mAdapter.onDestroy();
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    private class CustomDecoration extends RecyclerView.ItemDecoration {
        private final int dp_5;

        public CustomDecoration(Context context) {
            this.dp_5 = (int) WallpaperHelper.dpToPx(context, 5);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // Only video and ad cells get spacing; other view types keep no offsets.
            if(mAdapter.getItemViewType(itemPosition) == LoadMoreHelper.TYPE_BASE || mAdapter.getItemViewType(itemPosition) == VideoAdapter.TYPE_AD){
                // Positions 0 and 1 form the first row, so both get a top gap as well as the
                // bottom gap every spaced cell gets.
                if(itemPosition<=1){
                    outRect.top = dp_5;
                    outRect.bottom = dp_5;
                } else outRect.bottom = dp_5;

                // Even positions are treated as the left column and get a right gap. For example,
                // position 4 gets one and position 5 does not.
                if(itemPosition%2 <= 0) outRect.right = dp_5;
            }
        }
    }

}

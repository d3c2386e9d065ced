/*
 * Shows recommended videos in a two-column grid, loaded page by page through VideoListPresenter.
 * onCreate reads the channel URL from the arguments and builds the grid manager and adapter, and
 * lazyLoad asks the presenter for the first page. onInitSuccess attaches the adapter on the first
 * result and appends on later ones. The adapter calls onLoadMore (this fragment is its
 * LoadMoreListener), and onLoadSuccess or onLoadError then update the footer. updateChannel clears
 * the list and restarts this cycle with a new URL.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.adapter.TuiJianAdapter;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.presenter.VideoListPresenter;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.ArrayList;
import java.util.Date;

/**
 * 推荐视频的fragment
 */
public class TuiJianVideoFragment extends LazyLoadFragment implements IMainVideoView<VideoBean>, LoadMoreHelper.LoadMoreListener {

    protected String mChannelUrl;
    private GridLayoutManager mGridLayoutManager;
    private TuiJianAdapter mAdapter;
    /**
     * Built at field initialisation with this fragment as its view, so it already exists when the
     * constructor body sets the page size.
     */
    private VideoListPresenter mVideoPresenter = new VideoListPresenter(this);
    private RecyclerView mRecyclerView;
    /**
     * Used only to time the first-page request in the log in onInitSuccess.
     */
    private long startTime;//开始请求数据的时间

    public TuiJianVideoFragment() {
        mVideoPresenter.setPageSize(2);
    }

    /**
     * 提供外部通过菜单url实现内容切换
     */
    public static TuiJianVideoFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate.
        bundle.putString("menu_url", url);
        TuiJianVideoFragment fragment = new TuiJianVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getResId() {
        return R.layout.video_fragment_layout;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // The decoration reads item types from mAdapter at layout time, after onCreate has created
        // it.
        mRecyclerView.addItemDecoration(new CustomDecoration(getContext()));
    }

    @Override
    public void lazyLoad(boolean isRetry) {
        // A retry calls onEvent(0) before reloading, which updateChannel does itself before
        // calling lazyLoad(false).
        if (isRetry) {
            onEvent(0);
        }

        startTime = new Date().getTime();
        mVideoPresenter.loadFirstPage(mChannelUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects creation through newInstance; otherwise getArguments() returns null and this
        // line throws.
        mChannelUrl = getArguments().getString("menu_url");
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return mAdapter.getItemViewType(position) == LoadMoreHelper.TYPE_LOAD_MORE ? mGridLayoutManager.getSpanCount() : 1;
            }
        });
        mAdapter = new TuiJianAdapter(getContext(), this);
    }

    @Override
    public void onDestroyView() {
        // Cancels the presenter's pending work before the adapter is destroyed. Any exception from
        // onDestroy is swallowed so super.onDestroyView still runs.
        mVideoPresenter.cancel();
        try {
            mAdapter.onDestroy();
        } catch (Exception e) {

        }
        super.onDestroyView();
    }

    @Override
    public void onParentEvent(int event) {

    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener eventListener) {

    }

    @Override
    public void onInitError() {
        onEvent(2);
    }

    @Override
    public void onInitSuccess(ArrayList<VideoBean> list) {
        onEvent(1);
        Log.i("vlog", " list ---net --- time len : " + (new Date().getTime() - startTime));
        // An empty adapter marks the first load. Only this branch sets the data, registers for
        // load-more and attaches the layout manager and adapter, so the RecyclerView has no
        // adapter until a first page succeeds.
        if (mAdapter.getListItemCount() <= 0) { // 第一次加载
            mAdapter.setData(list);
            mAdapter.setOnLoadMoreListener(this);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.addData(list); // 加载更多数据
        }
    }

    @Override
    public void onLoadError(String msg) {
        mAdapter.showLoadMoreRetry(msg);
    }

    @Override
    public void onLoadMore() {
        // The footer shows loading before the next page is requested.
        mAdapter.showLoadMoreLoading();
        mVideoPresenter.loadMore();
    }

    @Override
    public void onLoadSuccess(ArrayList<VideoBean> list) {
        mAdapter.addData(list);
        // Every successful page sets the footer to its end state.
        mAdapter.showLoadMoreEnd();
    }


    /**
     * 列表刷新
     */
    public void updateChannel(String url) {
        mChannelUrl = url;
        // Clearing the adapter makes its count zero, so the next onInitSuccess takes the
        // first-load branch again.
        mGridLayoutManager.scrollToPositionWithOffset(0, 0);
        if (null != mAdapter) {
            mAdapter.clearData();
        }
        onEvent(0);
        lazyLoad(false);
    }

    //自定义装饰器
    private class CustomDecoration extends RecyclerView.ItemDecoration {
        /**
         * 5dp converted to pixels once, when the decoration is built.
         */
        private final int dp_5;

        public CustomDecoration(Context context) {
            dp_5 = (int) WallpaperHelper.dpToPx(context, 5.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            int itemViewType = mAdapter.getItemViewType(itemPosition);
            // Only content and ad items get offsets. The load-more footer gets none.
            if (itemViewType == LoadMoreHelper.TYPE_BASE || itemViewType == TuiJianAdapter.TYPE_AD) {
                // Positions 0 and 1 (the first row) get 5dp above and below, and later items get
                // 5dp below only.
                if (itemPosition > 1) {
                    outRect.bottom = dp_5;
                } else {
                    outRect.top = dp_5;
                    outRect.bottom = dp_5;
                }
                // Even positions get 5dp on the right. Position 4 gets bottom and right, and
                // position 3 gets bottom only.
                if (itemPosition % 2 <= 0) {
                    outRect.right = dp_5;
                }
            }
        }
    }
}

/*
 * Lazily loads videos through LocalVideoPresenter into a grid and switches between two sources
 * with update(). isLocal starts false here and is passed to both the presenter and the adapter.
 * When it is false the adapter sets each item's span, and when it is true previews are generated
 * for a three-column width. initData builds the adapter and layout manager once and appends on
 * later calls. onActivityResult removes an item that another screen reports as deleted.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.adapter.LocalVideoAdapter;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.presenter.LocalVideoPresenter;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.List;

public class LocalVideoFragment extends LazyLoadFragment implements ILocalVideoView {

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private LocalVideoAdapter mVideoAdapter;
    private boolean isLocal = false;
    private LocalVideoPresenter mPresenter = new LocalVideoPresenter(this);
    private GridLayoutManager mLayoutManager;

    @Override
    protected int getResId() {
        return R.layout.video_fragment_locallayout;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mEmptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public void lazyLoad(boolean isRetry) {
        if (isRetry) {
            onEvent(0);
        }
        mPresenter.loadVideos(getContext(), isLocal);
    }

    @Override
    public void initData(List<VideoBean> videos) {
        // Unlike LocalWallpaperFragment, an empty list here still takes the success path and keeps
        // the empty view hidden.
        onEvent(1);
        mEmptyView.setVisibility(View.GONE);
        if (mVideoAdapter == null) {
            mVideoAdapter = new LocalVideoAdapter(getActivity(), videos, isLocal);
            // The span count comes from the adapter, which was built with the current isLocal.
            mLayoutManager = new GridLayoutManager(getContext(), mVideoAdapter.getSpanCount());
            if (!isLocal)
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return mVideoAdapter.getItemSpan(position);
                    }
                });
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mVideoAdapter);
        } else {
            // mLayoutManager and its span lookup stay as first built, even after update() has
            // toggled isLocal.
            mVideoAdapter.addAll(videos, isLocal);
        }
        if (isLocal) {
            // Example: a 1080 px screen gives 360 px columns and previews 360 / 0.75 = 480 px
            // tall, a 3:4 ratio.
            int columnWidth = (int) (WallpaperHelper.getScreenWidth(getContext()) / 3f);
            mPresenter.generatePreviews(mVideoAdapter, columnWidth, (int) (columnWidth / 0.75f));
        }
    }

    @Override
    public void initError() {
        showEmpty();
    }

    @Override
    public void updateAdapterImage(int position) {
        // Only positions inside the visible range, both ends included, are redrawn now.
        if (position >= mLayoutManager.findFirstVisibleItemPosition() && position <= mLayoutManager.findLastVisibleItemPosition()) {
            mVideoAdapter.notifyItemChanged(position);
        }
    }

    /**
     * show empty view
     */
    private void showEmpty() {
        onEvent(1);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public boolean update() {
        // Toggling clears the current items and reloads from the other source, and the new isLocal
        // is returned.
        isLocal = !isLocal;
        if (mVideoAdapter != null) {
            mVideoAdapter.clear();
        }
        lazyLoad(false);
        return isLocal;
    }

    @Override
    public void onParentEvent(int event) {
    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener listener) {
    }

    /**
     * remove deleted item
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra("delete", false)) {
            // The position falls back to 0 if the result carries none.
            int position = data.getIntExtra("position", 0);
            if (mVideoAdapter != null) {
                mVideoAdapter.delete(position);

                // Removing the last item switches to the empty view.
                if (mVideoAdapter.getItemCount() == 0)
                    showEmpty();
            }
        }
    }
}

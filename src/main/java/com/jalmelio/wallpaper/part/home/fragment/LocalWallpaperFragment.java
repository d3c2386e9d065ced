/*
 * Lazily loads local wallpapers through LocalVideoPresenter into a grid, and update() flips
 * between this local source and the other one. isLocal starts true, so by default previews are
 * generated for a three-column layout. When isLocal is false the adapter decides each item's span
 * instead. An empty result and a load error both end in the empty view. initData creates the
 * adapter and layout manager once and appends on later calls. updateAdapterImage and
 * onActivityResult keep the grid in step with preview generation and with deletions made on other
 * screens.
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

public class LocalWallpaperFragment extends LazyLoadFragment implements ILocalVideoView {

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private LocalVideoAdapter mVideoAdapter;
    private boolean isLocal = true;
    private LocalVideoPresenter mPresenter = new LocalVideoPresenter(this);
    private GridLayoutManager mLayoutManager;

    @Override
    protected int getResId() {
        return R.layout.video_fragment_localwalllayout;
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
        // An empty list is treated as nothing to show rather than as a failure: showEmpty still
        // sends onEvent(1) and then reveals the empty view.
        if (videos.isEmpty()) {
            showEmpty();
        } else {
            onEvent(1);
            mEmptyView.setVisibility(View.GONE);
            if (mVideoAdapter == null) {
                mVideoAdapter = new LocalVideoAdapter(getActivity(), videos, isLocal);
                // The column count is taken from the adapter built with the current isLocal.
                mLayoutManager = new GridLayoutManager(getContext(), mVideoAdapter.getSpanCount());
                if (!isLocal) {
                    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return mVideoAdapter.getItemSpan(position);
                        }
                    });
                }
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mVideoAdapter);
            } else {
                // Later results are appended, and a layout manager built while isLocal was true
                // keeps no span lookup after a toggle.
                mVideoAdapter.addAll(videos, isLocal);
            }
            if (isLocal) {
                int columnWidth = (int) (WallpaperHelper.getScreenWidth(getContext()) / 3f);
                // Height is width / 0.75, so previews are 3:4; a 720 px screen gives 240 x 320.
                mPresenter.generatePreviews(mVideoAdapter, columnWidth, (int) (columnWidth / 0.75f));
            }
        }
    }

    @Override
    public void initError() {
        showEmpty();
    }

    @Override
    public void updateAdapterImage(int position) {
        // Both ends are inclusive, and a position outside the visible range is not redrawn now.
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
        // Returns the new mode, true for local, after clearing the shown items and reloading
        // without a retry.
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
            // A missing position extra falls back to 0.
            int position = data.getIntExtra("position", 0);
            if (mVideoAdapter != null) {
                mVideoAdapter.delete(position);

                // Deleting the last item switches to the empty view.
                if (mVideoAdapter.getItemCount() == 0)
                    showEmpty();
            }
        }
    }
}

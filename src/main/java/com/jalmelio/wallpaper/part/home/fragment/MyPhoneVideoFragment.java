/*
 * Shows a grid of videos that can switch between a local source and another source through
 * update(). lazyLoad asks the presenter for videos in the current mode, and the presenter answers
 * through initData or initError. The first non-empty list builds the adapter and a grid whose span
 * count comes from that adapter, and later lists are appended to it. In local mode the presenter
 * is then asked to generate thumbnails. updateAdapterImage refreshes an item by index only when
 * that item is on screen. A delete reported back from another screen removes the item, and the
 * empty view returns once the list is empty.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.presenter.MyPhoneVideoPresenter;
import com.jalmelio.wallpaper.part.home.adapter.MyPhoneVideoAdapter;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.List;

public class MyPhoneVideoFragment extends LazyLoadFragment implements ILocalVideoView {

    private RecyclerView mRecyclerView;
    private View mEmptyView;

    private GridLayoutManager mLayoutManager;

    private MyPhoneVideoPresenter mPresenter;
    private MyPhoneVideoAdapter mVideoAdapter;

    /**
     * True selects the local source. The value is passed to the presenter, the adapter and the
     * span lookup, and update() flips it.
     */
    private boolean isLocal = true;

    public MyPhoneVideoFragment() {
        // The presenter is built in the constructor, so it already exists when lazyLoad first
        // runs.
        mPresenter = new MyPhoneVideoPresenter(this);
    }

    @Override
    protected int getResId() {
        return R.layout.video_fragment_layout;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mEmptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public void lazyLoad(boolean isRetry) {
        // 0: show the loading state
        if (isRetry) {
            onEvent(0);
        }
        mPresenter.loadVideos(getContext(),isLocal);
    }

    /**
     * Flips the source and empties any existing adapter so old items don't mix with the new ones.
     * It then reloads without sending the loading event and returns the new mode, true for local.
     */
    public boolean update() {
        isLocal = !isLocal;
        if(mVideoAdapter!=null)mVideoAdapter.clear();
        lazyLoad(false);
        return isLocal;
    }

    private void showEmpty() {
        onEvent(1);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData(List<VideoBean> lists) {
        // An empty list shows the empty view and leaves any existing adapter untouched.
        if (lists.isEmpty()) {
            showEmpty();
        } else {
            onEvent(1);
            mEmptyView.setVisibility(View.GONE);
            if (mVideoAdapter == null) {
                mVideoAdapter = new MyPhoneVideoAdapter(getActivity(), lists,isLocal);
                // The grid is created once, with the span count the adapter reports at creation
                // time.
                mLayoutManager = new GridLayoutManager(getContext(), mVideoAdapter.getSpanCount());
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // isLocal is read at layout time, so after update() the same manager
                        // switches between one span per item and the adapter's own spans.
                        return isLocal ? 1 : mVideoAdapter.getItemSpan(position);
                    }
                });
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mVideoAdapter);
            } else mVideoAdapter.addAll(lists,isLocal);

            if(isLocal){
                // Thumbnails are a third of the screen width with a 3:4 ratio. For example, a 1080
                // px screen gives width 360 and height 480.
                int width = (int) (WallpaperHelper.getScreenWidth(getContext()) / 3.0f);
                int height = (int) (width / 0.75f);
                mPresenter.generateThumbnails(mVideoAdapter, width, height);
            }
        }
    }

    @Override
    public void initError() {
        showEmpty();
    }

    @Override
    public void updateAdapterImage(int index) {
        // Needs the layout manager built in initData. Indices outside the visible rows are ignored.
        if (index < mLayoutManager.findFirstVisibleItemPosition()
                || index > mLayoutManager.findLastVisibleItemPosition())
            return;
        mVideoAdapter.notifyItemChanged(index);
    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener eventListener) {

    }

    @Override
    public void onParentEvent(int content) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (data.getBooleanExtra("delete", false)) {
                // A missing position falls back to 0, so the first item is removed.
                int deleteIndex = data.getIntExtra("position", 0);
                mVideoAdapter.delete(deleteIndex);
                // Removing the last item leaves nothing to show, so the empty view comes back.
                if(mVideoAdapter.getItemCount() == 0){
                    showEmpty();
                }

            }
        }
    }
}

/*
 * Shows a channel's cards in a vertical list with paged loading. newInstance stores the channel
 * URL, and onCreate reads it back. lazyLoad asks the card presenter for the first page. The first
 * success builds the adapter, registers this fragment for load-more and attaches the list. Each
 * later load-more shows the footer's loading state and requests the next page, and the result is
 * appended or turned into a retry footer. onDestroyView cancels the pending request before the
 * view is torn down.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.adapter.CardAdapter;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.recycle.RecyclerCardDividerDecoration;
import com.jalmelio.wallpaper.part.home.presenter.CardListPresenter;
import com.jalmelio.wallpaper.part.home.adapter.RecWallAdapter;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.ArrayList;

public class SpecialListFragment extends LazyLoadFragment implements CardAdapter.OnLoadMoreListener ,IMainVideoView<CardEntity> {

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;
    private RecWallAdapter mAdapter;

    private CardListPresenter mVideoPresenter;
    protected String mChannelUrl;

    /**
     * The URL goes under "menu_url", the key onCreate reads, so the fragment needs to be created
     * through this method.
     */
    public static SpecialListFragment newInstance(String channelUrl) {
        Bundle args = new Bundle();
        args.putString("menu_url",channelUrl);
        SpecialListFragment fragment = new SpecialListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SpecialListFragment() {
        mVideoPresenter = new CardListPresenter(this);
    }

    @Override
    protected int getResId() {
        return R.layout.recwall_fragment_layout;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // The manager is attached only in onInitSuccess, once there is an adapter to go with it.
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.addItemDecoration(new RecyclerCardDividerDecoration(getContext(), 1));
    }

    @Override
    public void lazyLoad(boolean isRetry) {
        // 0: show the loading state
        if (isRetry) {
            onEvent(0);
        }
        // The first page arrives through onInitSuccess or onInitError.
        mVideoPresenter.loadInitial(mChannelUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannelUrl = getArguments().getString("menu_url");
    }

    @Override
    public void onInitSuccess(ArrayList<CardEntity> data) {
        onEvent(1);

        // The first page builds the adapter. A later initial page is added to the data already
        // there.
        if (mAdapter == null) {
            mAdapter = new RecWallAdapter(getContext(), this);
            mAdapter.setData(data);
            mAdapter.setOnLoadMoreListener(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        } else
            mAdapter.addData(data);

        // The whole list is redrawn whichever branch ran.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInitError() {
        // Failure of the first page sends event 2 and leaves the list unbuilt.
        onEvent(2);
    }

    @Override
    public void onLoadMore() {
        // The footer shows its loading state before the presenter requests the next page.
        mAdapter.showLoadMoreLoading();
        mVideoPresenter.loadMore();
    }

    @Override
    public void onLoadSuccess(ArrayList<CardEntity> data) {
        // Load-more pages are appended and announced to the list.
        mAdapter.addData(data);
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
    public void updateChannel(String channelUrl) {
    }

    @Override
    public void onDestroyView() {
        // The request is cancelled before super, while the view still exists.
        mVideoPresenter.cancelRequest();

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
            if(mAdapter.getItemViewType(itemPosition) == CardAdapter.TYPE_BASE){
                if(itemPosition<=2){
                    outRect.top = dp_5;
                    outRect.bottom = dp_5;
                } else outRect.bottom = dp_5;

                if(itemPosition%3 <= 1) outRect.right = dp_5;
            }
        }
    }
}

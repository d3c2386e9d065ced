/*
 * Lazily loads a menu of categories from the "menu_url" argument and shows it in a two-column
 * grid. lazyLoad asks MenuPresenter for the URL, and the presenter answers through the
 * IMainVideoView callbacks. onInitSuccess builds or extends the ClassifyAdapter, and onInitError
 * switches state. onEvent is called with 0 before a retry, 1 on success and 2 on an init error.
 * The pending request is cancelled when the view is destroyed, and CustomDecoration spaces the
 * grid cells.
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
import com.jalmelio.wallpaper.part.home.adapter.ClassifyAdapter;
import com.jalmelio.wallpaper.part.home.bean.MenuItemBean;
import com.jalmelio.wallpaper.part.home.presenter.MenuPresenter;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.ArrayList;

// TODO: 需要完善分页加载的问题
public class ClassifyFragment extends LazyLoadFragment implements IMainVideoView<MenuItemBean> {

    private String mTargetUrl;
    /**
     * The presenter is created with the fragment and given this as its view, so its results come
     * back to the callbacks below.
     */
    private MenuPresenter mPresenter = new MenuPresenter(this);

    public static ClassifyFragment newInstance(String targetUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("menu_url", targetUrl);
        ClassifyFragment fragment = new ClassifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getResId() {
        return R.layout.main_classify_layout;
    }

    private RecyclerView mRecyclerView;
    private ClassifyAdapter mAdapter;

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // CustomDecoration's even/odd spacing assumes exactly this span count of two.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.addItemDecoration(new CustomDecoration(getContext()));
    }

    @Override
    protected void lazyLoad(boolean isRetry) {
        if (isRetry) {
            onEvent(0);
        }
        mPresenter.loadMenu(mTargetUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetUrl = getArguments().getString("menu_url");
    }

    @Override
    public void onInitSuccess(ArrayList<MenuItemBean> subMenu) {
        onEvent(1);
        // The first result creates the adapter and attaches it, and later results are appended to
        // the existing one.
        if (mAdapter == null) {
            mAdapter = new ClassifyAdapter(getContext(), this);
            // Load-more is turned off here, and onLoadSuccess and onLoadError are left empty.
            mAdapter.setLoadMoreEnable(false);
            mAdapter.setData(subMenu);

            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.addData(subMenu);
        }
    }

    @Override
    public void onLoadSuccess(ArrayList<MenuItemBean> subMenu) {
    }

    @Override
    public void onLoadError(String msg) {

    }

    @Override
    public void onInitError() {
        onEvent(2);
    }

    @Override
    public void onParentEvent(int event) {
    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener listener) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending menu request when the view goes away.
        mPresenter.cancelRequest();
    }

    //decoration 自定义
    private class CustomDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel sizes of 10 dp and 5 dp, computed once per decoration for the device density.
         */
        private final int dp_10;
        private final int dp_5;

        public CustomDecoration(Context context) {
            dp_10 = (int) WallpaperHelper.dpToPx(context, 10.0F);
            dp_5 = (int) WallpaperHelper.dpToPx(context, 5.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example: positions 0 and 1 form the first row and get a 10 dp top gap. Position 4
            // (left column) gets 5 dp bottom and right, and position 5 (right column) gets only 5
            // dp bottom, which leaves a 5 dp gutter. A view with no adapter position (-1) falls
            // into the odd branch, since -1 % 2 is -1.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0 || position == 1) {
                outRect.top = dp_10;
            }
            if (position % 2 == 0) {
                outRect.bottom = dp_5;
                outRect.right = dp_5;
            } else {
                outRect.bottom = dp_5;
            }
        }
    }

}

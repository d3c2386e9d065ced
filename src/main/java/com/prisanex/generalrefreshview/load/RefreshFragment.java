/*
 * Fragment base with the same panel and content setup as LazyLoadFragment but no automatic
 * loading: it declares no onCreateView, and its visibility overrides only defer to super. A retry
 * tap on the panel (code 3) calls the subclass's onRefresh instead of lazyLoad. It also acts as a
 * ChildView itself, keeping the listener it is given in mParentView and ignoring codes sent down
 * to it.
 */
package com.prisanex.generalrefreshview.load;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisanex.generalrefreshview.R;

import java.lang.reflect.Field;

/**
 * @用途 下拉刷新的存在
 */

public abstract class RefreshFragment extends Fragment implements LoadContracts.ChildView, LoadContracts.EventListener {

    public  LoadView                    mLoadView;
    public  View                        mMainView;
    private LoadContracts.ChildView     mChildView;
    /**
     * When main_view is not a ChildView, this fragment is its own child, so mParentView is the
     * fragment itself and subclasses can drive the panel by calling mParentView.onEvent.
     */
    public  LoadContracts.EventListener mParentView;

    private final String PAGE_NAME = getClass().getSimpleName();

    /**
     * Nothing in this class calls this, so a subclass must call it from its own onCreateView or
     * set the views with the two setters; otherwise both fields stay null and onEvent drops every
     * code.
     */
    protected View getInflateView(int resId, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(resId, container, false);
        mLoadView = rootView.findViewById(R.id.error_view);
        if (mLoadView != null && mLoadView instanceof LoadView) {
            setNetErrAndLoadView(mLoadView);
        }
        mMainView = rootView.findViewById(R.id.main_view);
        if (mMainView != null) {
            if (mMainView instanceof LoadContracts.ChildView) {
                setComponentView(mMainView, (LoadContracts.ChildView) mMainView);
            } else {
                setComponentView(mMainView, this);
            }
        }
        return rootView;
    }


    protected void setNetErrAndLoadView(LoadView errorView) {
        Log.i("mytest", "event====11===PAGE_NAME====" + PAGE_NAME);
        this.mLoadView = errorView;
        this.mLoadView.setOnChildViewListener(this);
    }

    protected void setComponentView(View childView, LoadContracts.ChildView childViewListener) {
        Log.i("mytest", "event====22===PAGE_NAME====" + PAGE_NAME);
        this.mMainView = childView;
        this.mChildView = childViewListener;
        this.mChildView.setOnChildViewListener(this);
    }


    @Override
    public void onResume() {
        // Neither this nor onPause does anything beyond super, so visibility never starts a load
        // here.
        if (getUserVisibleHint()) {

        }
        super.onResume();
    }


    @Override
    public void onPause() {
        if (getUserVisibleHint()) {

        }
        super.onPause();
    }

    /**
     * Called only for code 3, which the panel sends on a tap after an error whose message is not
     * "noload".
     */
    public abstract void onRefresh();


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Codes 0, 1 and 2 act as in LazyLoadFragment; 3, the panel's retry tap, calls onRefresh.
     */
    @Override
    public void onEvent(int event, String message) {
        if (mMainView == null || mLoadView == null) {
            Log.i("mytest", "event=======isTry====11111====");
            return;
        }
        switch (event) {
            case 0://初始化
                Log.i("mytest", "event=======isTry====INIT====" + event);
                mLoadView.showLoading();
                mLoadView.show();
                mMainView.setVisibility(View.GONE);
                mChildView.onParentEvent(0);
                break;

            case 2://错误
                Log.i("mytest", "event=======isTry====INIT_ERROR====" + event + "======PAGE_NAME====" + PAGE_NAME);
                mLoadView.show();
                mLoadView.showError(message);
                mMainView.setVisibility(View.GONE);
                break;

            case 3://重试
                // Unlike the other codes, this leaves the panel untouched, so it keeps showing the
                // error until a later 0, 1 or 2 arrives.
                onRefresh();
                break;

            case 1://成功
                Log.i("mytest", "event=======isTry====INIT_OK====" + event);
                mLoadView.hide();
                mMainView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onEvent(int event) {
        onEvent(event, null);
    }


    /**
     * Empty, so when this fragment is its own child, code 0 only switches the panel to loading.
     */
    @Override
    public void onParentEvent(int event) {

    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener listener) {
        Log.i("mytest", "event=======isTry==PAGE_NAME==INIT_ERROR====" + PAGE_NAME);
        this.mParentView = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 通过反射清空子 FragmentManager
        try {
            Class myClass = Fragment.class;
            // As in LazyLoadFragment, a missing or inaccessible field is ignored.
            Field childFragmentManager = myClass.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
    }
}

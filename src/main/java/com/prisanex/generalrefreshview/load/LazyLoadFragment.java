/*
 * Base fragment that inflates a subclass layout, connects an optional status panel (id error_view)
 * and content view (id main_view) so they report numeric event codes back to it, and switches
 * between loading, error and content in onEvent. Visibility arrives two ways: through
 * onResume/onPause while the user visible hint is set, and through setUserVisibleHint once the
 * fragment is resumed. Both lead to one path, which calls lazyLoad(false) only the first time the
 * page turns visible. Code 3 from the panel calls lazyLoad(true) to retry.
 */
package com.prisanex.generalrefreshview.load;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisanex.generalrefreshview.R;

import java.lang.reflect.Field;

/**
 * @用途 主次布局的首领
 *
 */

public abstract class LazyLoadFragment extends Fragment implements LoadContracts.ChildView, LoadContracts.EventListener {

    public LoadView mLoadView;
    public View     mMainView;
    private LoadContracts.ChildView     mChildView;
    private LoadContracts.EventListener mParentView;

    /**
     * Cleared on the first visible call and never set back, so lazyLoad(false) runs once per
     * fragment instance even if its view is destroyed and rebuilt.
     */
    public boolean isFirstVisible = true;

    /**
     * getClass() gives the runtime subclass, so each page logs under its own name.
     */
    private final String PAGE_NAME = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = getInflateView(getResId(), inflater, container);
        // initView runs after the panel and content fields are set up, so subclasses may use
        // mLoadView and mMainView there.
        initView(mRootView);
        return mRootView;
    }


    /**
     * The layout may lack error_view or main_view; a missing one leaves its field null, and
     * onEvent then drops every code.
     */
    protected abstract int getResId();

    protected abstract void initView(View mRootView);

    private View getInflateView(int resId, LayoutInflater inflater, ViewGroup container) {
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
                // When the content is not a ChildView, this fragment acts as the child, so the
                // subclass's own setOnChildViewListener and onParentEvent receive the calls.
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

    private void onVisibleChangedToUser(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            load();
            Log.v("mytest", "onPageStart-->" + PAGE_NAME);
        } else {
            Log.v("mytest", "onPageEnd-->" + PAGE_NAME);
        }
    }

    private void load() {
        if (isFirstVisible) {
            isFirstVisible = false;

            Log.v("mytest", "懒加载数据-->" + PAGE_NAME);

            lazyLoad(false);
        }
    }

    protected abstract void lazyLoad(boolean isRetry);


    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint() is true by default, so a fragment outside a pager loads on its
        // first resume; a pager page whose hint was set true before it resumed is picked up here.
        if (getUserVisibleHint()) {
            onVisibleChangedToUser(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibleChangedToUser(false);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before resume are not acted on here; onResume handles them later.
        if (isResumed()) {

            onVisibleChangedToUser(isVisibleToUser);

        }
    }

    @Override
    public void onEvent(int event, String message) {
        if (mMainView == null || mLoadView == null) {
            Log.i("mytest", "event=======isTry====11111====");
            return;
        }
        // Codes other than 0 to 3 match no case and are ignored.
        switch (event) {
            case 0://初始化 加载中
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
                Log.i("mytest", "event=======isTry====INIT_RETRY====" + event + "======PAGE_NAME====" + PAGE_NAME);
                // Retry bypasses isFirstVisible and leaves the panel showing its error until the
                // subclass sends 0, 1 or 2.
                lazyLoad(true);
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


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 通过反射清空子 FragmentManager
        try {
            Class myClass = Fragment.class;
            // If the support library has no such field or denies access, the exception is
            // swallowed and destruction carries on.
            Field childFragmentManager = myClass.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}

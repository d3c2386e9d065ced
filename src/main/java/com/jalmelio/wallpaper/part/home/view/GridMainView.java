/*
 * Shows a pull-to-refresh grid of items fetched page by page from a URL. onInit can be reached
 * through refresh, setUrl, onRefresh or parent event 0; it cancels the pending request, loads the
 * first page from mUrl and replaces the adapter's data, and the response's meta.next becomes
 * mLoadUrl. A scroll listener installed after inflation calls onLoadMore near the end of the list,
 * which appends the next page and advances mLoadUrl. Both paths share the isLoading flag and
 * requestDisposable, and results go to the parent through the LoadContracts listener.
 */
package com.jalmelio.wallpaper.part.home.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.DisplayUtils;
import com.jalmelio.wallpaper.common.net.api.ApiException;
import com.jalmelio.wallpaper.common.recycle.RecyclerAdapterGridList;
import com.jalmelio.wallpaper.common.recycle.RecyclerMixChannelDecoration;
import com.jalmelio.wallpaper.common.swipe.RefreshLayout;
import com.jalmelio.wallpaper.part.home.model.NewestModel;
import com.jalmelio.wallpaper.part.home.model.NewestModelImpl;
import com.jalmelio.wallpaper.part.home.pojo.NewestPOJO;
import com.jalmelio.wallpaper.util.NpaGridLayoutManager;
import com.jalmelio.wallpaper.util.ToastUtil;
import com.prisanex.generalrefreshview.load.LoadContracts;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class GridMainView extends RefreshLayout implements RefreshLayout.OnRefreshListener ,LoadContracts.ChildView {
    private static final String TAG = GridMainView.class.getSimpleName();
    private RecyclerView mListContainer;
    private RecyclerAdapterGridList mAdapter;
    private NpaGridLayoutManager mLayoutManager;
    private LoadContracts.EventListener mParentView;
    private Context mContext;
    /**
     * mUrl is the first-page address; mLoadUrl is the next-page address taken from the last
     * response's meta.next, and a null or empty value means there is no further page.
     */
    private String mUrl,mLoadUrl;
    /**
     * Set while a next-page request runs so the scroll listener skips further triggers; load-more
     * callbacks and a completed first-page load clear it.
     */
    private Boolean isLoading=false;
    private NewestModel mNewestModel;
    /**
     * Holds the subscription of the most recent request from either path, so cancelRequest
     * disposes only that one.
     */
    private Disposable requestDisposable = null;

    public GridMainView(Context context) {
        this(context, null);
    }

    public GridMainView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        mNewestModel = NewestModelImpl.create();
    }


    /**
     * Stores url and starts a first-page load; isRefresh only selects how an error is reported in
     * onInit.
     */
    public void refresh(Boolean isRefresh,String url) {
        mUrl=url;
        if (!isRefresh)
            onInit(false);
        else
            onInit(true);
    }

    private void onInit(boolean isRefresh){
        // A null or empty mUrl returns with no request and no event to the parent.
        if(mUrl==null||(mUrl!=null&&TextUtils.isEmpty(mUrl)))
            return;
        // Disposing the previous subscription first keeps an older response from reaching the
        // adapter after a new load starts.
        cancelRequest();
        mNewestModel.fetchNewest(mUrl).map(new Function<NewestPOJO, NewestPOJO>() {
            @Override
            public NewestPOJO apply(NewestPOJO pojo) throws Exception {
                return pojo;
            }
        }).subscribe(new Observer<NewestPOJO>() {
            @Override
            public void onError(Throwable e) {
                // A pull refresh shows the ApiException message on the refresh layout; a first
                // load shows a toast instead and sends event 2 with "noload" to the parent.
                if (isRefresh) {
                    ApiException ex = new ApiException(e, getContext());
                    setMessage(false, ex.getMessage(), 1000);
                }else {
                    if(mUrl!=null&&mUrl.length()!=0) {
                        ToastUtil.showLongToast(mContext, "当前网络不好，刷新看看！");
                    }
                    mParentView.onEvent(2,"noload");
                }
            }
            @Override
            public void onSubscribe(Disposable d) {
                requestDisposable = d;
            }

        @Override
        public void onNext(NewestPOJO pojo) {
            // Clearing before initData makes a first-page result replace the grid instead of
            // adding to it; pageEventInit creates the adapter during inflation.
            if(mAdapter!=null){
                mAdapter.clearData();
            }
            mAdapter.initData(pojo.cards, pojo.listHeader, pojo.list);
            mLoadUrl = pojo.meta.next;
        }

            @Override
            public void onComplete() {
                // Event 1 reports the first page to the parent, so setOnChildViewListener must
                // have run before any load completes; clearing isLoading here also reopens scroll
                // paging.
                mParentView.onEvent(1);
                setMessage(false,"刷新成功",1000);
                isLoading=false;
            }
        });
    }



    private void onLoadMore(boolean end){
        // With no next page the footer shows a message; isLoading stays false, so each later
        // scroll near the end repeats this.
        if(TextUtils.isEmpty(mLoadUrl)){
            mAdapter.footerMessage("木有更多了");
        }else{
            // Set before the request so scroll events during it return early.
            isLoading=true;
            Log.i("mytest", "duration=========pageEventInit==33====");
            mNewestModel.fetchNewest(mLoadUrl).map(new Function<NewestPOJO, NewestPOJO>() {
                @Override
                public NewestPOJO apply(NewestPOJO pojo) throws Exception {
                    return pojo;
                }
            }).subscribe(new Observer<NewestPOJO>() {
                @Override
                public void onSubscribe(Disposable d) {
                    requestDisposable = d;
                }

                @Override
                public void onNext(NewestPOJO pojo) {
                    mAdapter.addListData(pojo.list);
                    mLoadUrl = pojo.meta.next;
                    isLoading=false;
                }

                @Override
                public void onError(Throwable e) {
                    isLoading=false;
                }
                @Override
                public void onComplete() {
                    // The footer is reset only once the page's stream completes.
                    mAdapter.footerReset();
                    isLoading=false;
                }
            });
        }
    }

    private void pageEventInit(){
        mAdapter = new RecyclerAdapterGridList(mContext);
        // The grid's column count comes from the adapter, as does each item's span below, so items
        // can take different widths.
        mLayoutManager = new NpaGridLayoutManager(mContext, mAdapter.getSpanCount());
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemSpan(position);
            }
        });
        mListContainer = findViewById(R.id.listContainer);
        mListContainer.setAdapter(mAdapter);
        mListContainer.setLayoutManager(mLayoutManager);
        // Spacing is 6 dp converted to pixels, with the same span count as the layout.
        mListContainer.addItemDecoration(new RecyclerMixChannelDecoration(mContext, 1, DisplayUtils.dp2px(6.0F), mAdapter.getSpanCount()));

        setOnRefreshListener(this);
        mListContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i("mytest", "duration=========mm===00=isLoading=="+isLoading);
                if (isLoading) {
                    return;
                }
                // Upward scrolls never start paging; a dy of 0 still goes on to the check.
                if (dy < 0) {
                    return;
                }
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int itemCount = mLayoutManager.getItemCount();
                // Example: with 20 items, a last visible position of 17 or more (17 >= 20 - 3)
                // loads the next page.
                if (lastVisibleItem >= itemCount -3) {
                    Log.i("mytest", "duration=========mm===00===");
                    onLoadMore(itemCount < 9);
                }
            }
        });
    }

    public void cancelRequest(){
        // Disposes only a live subscription, so repeated calls are harmless.
        if(requestDisposable!=null&&!requestDisposable.isDisposed()){
            requestDisposable.dispose();
            Log.i("mytest", "duration=========pageEventInit====eeee==");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById needs the inflated children, so setup waits for onFinishInflate.
        pageEventInit();
    }

    @Override
    public void onRefresh() {
        onInit(true);
    }

    @Override
    public void onParentEvent(int event) {
        // Only event 0 is handled; any other event is ignored.
        switch (event){
            case 0:
                //加载接口数据
                onInit(false);
                break;
        }
    }

    @Override
    public void setOnChildViewListener(LoadContracts.EventListener listener) {
        mParentView =  listener;
    }
    /**
     * Same effect as refresh(false, url).
     */
    public void setUrl(String url){
        mUrl = url;
        onInit(false);
    }
}

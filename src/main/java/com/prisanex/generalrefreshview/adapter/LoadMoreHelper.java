package com.prisanex.generalrefreshview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with an optional load-more row after the items. Rows are the items, each inflated
 * from the layout given to the constructor and filled by convert, then the load-more row when it
 * is enabled and the list is not empty. Binding that row asks the listener for the next page
 * while the LoadMoreView is idle.
 */
public abstract class LoadMoreHelper<T> extends RecyclerView.Adapter<RecyclerHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public static final int TYPE_LOAD_MORE = 2;
    public static final int TYPE_BASE = 3;

    protected Context mContext;
    private final int mLayoutResId;
    private final List<T> mData = new ArrayList<>();
    private boolean mLoadMoreEnable;
    private LoadMoreView vLoadMore;
    private LoadMoreListener mLoadMoreListener;

    public LoadMoreHelper(Context context, int layoutResId) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
    }

    protected abstract void convert(RecyclerHolder holder, T item, int position);

    /**
     * Replaces the items.
     */
    public void setData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int size = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(size, data.size());
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list: changes made to it show in the list.
     */
    public List<T> getAllItem() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public int getListItemCount() {
        return mData.size();
    }

    @Override
    public int getItemCount() {
        return mData.isEmpty() ? 0 : mData.size() + (mLoadMoreEnable ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? TYPE_BASE : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new RecyclerHolder(vLoadMore);
        }
        return new RecyclerHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            if (mLoadMoreListener != null && vLoadMore.canLoadMore()) {
                mLoadMoreListener.onLoadMore();
            }
        } else {
            convert(holder, mData.get(position), position);
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        vLoadMore = loadMoreView;
    }

    /**
     * Call after setLoadMoreView. A retry tap on the load-more row asks the listener again.
     */
    public void setOnLoadMoreListener(final LoadMoreListener listener) {
        mLoadMoreListener = listener;
        vLoadMore.setOnRetryClickListener(new OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                listener.onLoadMore();
            }
        });
    }

    public void showLoadMoreLoading() {
        vLoadMore.showLoading();
    }

    public void showLoadMoreEnd() {
        vLoadMore.showEnd();
    }

    public void showLoadMoreRetry(String errorMessage) {
        vLoadMore.showRetry(errorMessage);
    }
}

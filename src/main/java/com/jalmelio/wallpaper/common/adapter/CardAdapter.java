/*
 * RecyclerView adapter whose rows are an optional header, then the CardEntity list, then either a
 * load-more footer or, when the list is empty, an optional empty view. Every position lookup, bind
 * and click report subtracts getHeaderCount to turn an adapter position into a list index. Card
 * views come from CardViewFactory, chosen by each entity's type name, and binding the footer row
 * asks the load-more listener for the next page. Callers set the header, empty and load-more views
 * and the load-more flag.
 */
package com.jalmelio.wallpaper.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.view.CardView;
import com.jalmelio.wallpaper.common.view.CardViewFactory;
import com.prisanex.generalrefreshview.adapter.LoadMoreView;
import com.prisanex.generalrefreshview.adapter.OnRetryClickListener;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class CardAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * onCreateViewHolder checks codes 0, 1 and 2 first. A factory type equal to one of them would
     * therefore be built as the header, empty view or footer instead of a card.
     */
    public static final int TYPE_BASE = 3;

    private static final int TYPE_EMPTY = 0x00000001;
    private static final int TYPE_HEADER = 0x00000000;
    public static final int TYPE_LOAD_MORE = 0x00000002;
    /**
     * Read only by onCreateListViewHolder; the card rows use CardViewFactory instead.
     */
    private int mLayoutResId = -1;
    protected Context mContext;
    private List<CardEntity> mData = new ArrayList<>();
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnItemClickListener mOnRecyclerViewItemClickListener;
    private boolean mLoadMoreEnable;
    private boolean mIsHeaderShowInEmpty;
    private View vEmpty;
    private View vHeader;

    private LoadMoreView vLoadMore;

    public CardAdapter(Context context, int layoutResId) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
    }

    /**
     * Appends and reports the insert at adapter positions, after the header; into an empty list it
     * reports a full change, as the empty view and footer change too. A null list throws.
     */
    public void addData(List<CardEntity> data) {
        int size = mData.size();
        mData.addAll(data);
        if (size == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(size + getHeaderCount(), data.size());
        }
    }

    public void clearData() {
        // A full refresh is reported because the rows switch to the empty layout.
        mData.clear();
        notifyDataSetChanged();
    }

    protected abstract void convert(RecyclerHolder holder, CardEntity item, int position);

    protected View defaultCreateView(ViewGroup parent, int viewType) {
        Log.i("card", "viewType==============" + viewType);
        return CardViewFactory.create(mContext, parent, viewType);
    }

    /**
     * The position here is already a list index, with the header taken off by the caller.
     */
    protected int defaultGetItemViewType(int position) {
        String type = mData.get(position).type;
        Log.i("card", "type==============" + type);
        return CardViewFactory.getTypeByName(type);
    }

    public List<CardEntity> getAllItem() {
        return mData;
    }

    public View getEmptyView() {
        return vEmpty;
    }

    /**
     * The header counts only when a header view is set. With an empty list it also needs
     * setHeaderShowInEmpty(true). For example, with a header set, an empty list and the flag
     * false, this gives 0, so only the empty view shows.
     */
    protected int getHeaderCount() {
        return (mData == null || mData.isEmpty()) ? ((isHeaderEnable() && mIsHeaderShowInEmpty) ? 1 : 0)
                : (isHeaderEnable() ? 1 : 0);
    }

    public View getHeaderView() {
        return vHeader;
    }

    public CardEntity getItem(int position) {
        return mData.get(position);
    }

    /**
     * Example: a header, 10 cards and load-more on give 1 + 10 + 1 = 12. An empty list with the
     * header shown and an empty view gives 1 + 1 = 2. The footer is never counted while the list
     * is empty.
     */
    @Override
    public int getItemCount() {
        return (mData == null || mData.isEmpty()) ? getHeaderCount() + (isEmptyEnable() ? 1 : 0)
                : getHeaderCount() + (mLoadMoreEnable ? 1 : 0) + mData.size();
    }

    /**
     * Example with a header and 10 cards: position 0 is the header, 1 to 10 take the factory types
     * of cards 0 to 9, and 11 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        return (mData == null || mData.isEmpty()) ? (position >= getHeaderCount() ? TYPE_EMPTY : TYPE_HEADER)
                : (position < getHeaderCount() ? TYPE_HEADER
                : (position - getHeaderCount()) < mData.size() ? defaultGetItemViewType(position - getHeaderCount()) : TYPE_LOAD_MORE);
    }

    public int getListItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public int getListItemViewType(int position) {
        return TYPE_BASE;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

    private void initItemClick(final RecyclerHolder holder) {
        // Reports the layout position minus the header, which is the list index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnRecyclerViewItemClickListener != null) {
                    mOnRecyclerViewItemClickListener.onItemClick(holder.itemView,
                            holder.getLayoutPosition() - getHeaderCount());
                }
            }
        });
    }

    private boolean isEmptyEnable() {
        return vEmpty != null;
    }

    private boolean isHeaderEnable() {
        return vHeader != null;
    }

    /**
     * Binding the footer is what requests the next page, only when a listener is set and the
     * load-more view allows it. This needs vLoadMore set whenever load-more is on.
     */
    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                break;
            case TYPE_LOAD_MORE:
                if (mOnLoadMoreListener != null && vLoadMore.canLoadMore()) {
                    mOnLoadMoreListener.onLoadMore();
                }
                break;
            case TYPE_EMPTY:
                break;
            case TYPE_BASE:
                if (holder.itemView instanceof CardView) {
                    CardView cardView = (CardView) holder.itemView;
                    cardView.setData(mData.get(position - getHeaderCount()));
                } else {
                    return;
                }
                break;
            // Factory types other than TYPE_BASE bind the same way. A view that is not a CardView
            // is left unbound.
            default:
                if (holder.itemView instanceof CardView) {
                    CardView cardView = (CardView) holder.itemView;
                    cardView.setData(mData.get(position - getHeaderCount()));
                } else {
                    return;
                }
                break;
        }
    }

    public RecyclerHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        return new RecyclerHolder(view);
    }

    /**
     * Header, empty and footer rows all reuse the single views held by the adapter. Only card rows
     * get a new view and a click listener.
     */
    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new RecyclerHolder(vHeader);
            case TYPE_EMPTY:
                return new RecyclerHolder(vEmpty);
            case TYPE_LOAD_MORE:
                return new RecyclerHolder(vLoadMore);
            default:
                View itemView = defaultCreateView(parent, viewType);
                RecyclerHolder holder = new RecyclerHolder(itemView);
                initItemClick(holder);
                return holder;
        }
    }

    /**
     * Appends without notifying, so callers must notify the adapter themselves, unlike with
     * addData.
     */
    public void setData(List<CardEntity> dataList) {
        mData.addAll(dataList);
    }

    public void setEmptyView(View emptyView) {
        vEmpty = emptyView;
    }

    public void setHeaderShowInEmpty(boolean headerShowInEmpty) {
        this.mIsHeaderShowInEmpty = headerShowInEmpty;
    }

    public void setHeaderView(View headerView) {
        vHeader = headerView;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.vLoadMore = loadMoreView;
    }

    /**
     * Also routes the footer's retry click to the same listener. vLoadMore must be set first, or
     * this throws NullPointerException.
     */
    public void setOnLoadMoreListener(final OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        vLoadMore.setOnRetryClickListener(new OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setOnRecyclerViewItemClickListener(OnItemClickListener onRecyclerViewItemClickListener) {
        this.mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void showLoadMoreEnd() {
        vLoadMore.showEnd();
    }

    public void showLoadMoreLoading() {
        vLoadMore.showLoading();
    }

    public void showLoadMoreRetry(String errorMessage) {
        vLoadMore.showRetry(errorMessage);
    }
}

/*
 * Adapts a flat list of card entities: each position is the same index in mCardData, its view type
 * comes from the card's type, and CardViewFactory builds every view, including the footer's. An
 * enabled footer adds one trailing position of type VIEW_TYPE_FOOTER, and binding skips it. The
 * add methods adopt the caller's list on first use and change it in place afterwards, and every
 * data change ends in a full refresh.
 */
package com.jalmelio.wallpaper.common.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.view.CardView;
import com.jalmelio.wallpaper.common.view.CardViewFactory;
import com.jalmelio.wallpaper.util.Logger;

import java.util.ArrayList;

/**
 * Adapter for a flat card list. Every card's view type comes from the card's type through
 * CardViewFactory; the footer position after the cards takes VIEW_TYPE_FOOTER.
 */
public class RecyclerAdapterCardList extends RecyclerView.Adapter<RecyclerAdapterCardList.CardViewHolder> {
    private String TAG = RecyclerAdapterCardList.class.getName();

    protected ArrayList<CardEntity> mCardData;
    protected Context mContext;

    public final int VIEW_TYPE_FOOTER = 1;

    private Boolean mFooterEnable = false;

    public RecyclerAdapterCardList(Context context) {
        this.mContext = context;
    }

    /**
     * On the first call the given list becomes the backing list itself; after that, its entries
     * are inserted before index pos.
     */
    public void addListData(int pos, ArrayList<CardEntity> listData) {
        if(mCardData == null) {
            mCardData = listData;
        } else {
            mCardData.addAll(pos, listData);
        }
        notifyDataSetChanged();
    }

    public void addListData(ArrayList<CardEntity> listData) {
        if(mCardData == null) {
            mCardData = listData;
        } else {
            mCardData.addAll(listData);
        }
        notifyDataSetChanged();
    }

    public void initData(ArrayList<CardEntity> cardData) {
        this.mCardData = cardData;
        notifyDataSetChanged();
    }

    /**
     * Protected so that subclasses can change how view types and views are chosen.
     */
    protected int defaultGetItemViewType(int position) {
        return CardViewFactory.getTypeByName(mCardData.get(position).type);
    }

    protected View defaultCreateView(ViewGroup parent, int viewType) {
        return CardViewFactory.create(mContext, parent, viewType);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.logDebug(TAG, "onCreateViewHolder(), viewType = " + viewType);
        View view = defaultCreateView(parent, viewType);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Logger.logDebug(TAG, "onBindViewHolder(): position = " + position);
        // Binds only card views at real data indices, so the footer position (index equal to size)
        // is left as created.
        if(holder.itemView instanceof CardView && position < mCardData.size()) {
            ((CardView)holder.itemView).setData(mCardData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // With no data the count is 0 even when the footer is enabled.
        int count = 0;
        if (mCardData != null) {
            count += mCardData.size();

            if (mFooterEnable) ++count;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Index equal to size is the footer. This is only reached with non-null data, since
        // getItemCount is 0 otherwise.
        return position < mCardData.size() ? defaultGetItemViewType(position) : VIEW_TYPE_FOOTER;
    }

    public void footerEnable(boolean enable) {
        Logger.logDebug(TAG, "footerEnable()");
        // The removal is announced while the footer is still counted, so getItemCount() - 1 is the
        // footer's position.
        if (enable != mFooterEnable) {
            if (!enable && mCardData != null) {
                Logger.logDebug(TAG, "notifyItemRemoved");
                notifyItemRemoved(getItemCount() - 1);
            }
        }
        mFooterEnable = enable;
    }

    /**
     * Only logs here; this adapter keeps no footer view of its own.
     */
    public void footerMessage(String msg) {
        Logger.logDebug(TAG, "footerMessage(String)");
    }

    public void footerReset() {
        Logger.logDebug(TAG, "footerReset()");
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        CardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<CardEntity> getCardEntitys() {
        return mCardData;
    }

    /**
     * Replaces the leading pos entries with listData, then inserts extMCardData right after them.
     * With no data yet, extMCardData becomes the list and a non-empty listData is inserted at pos.
     * For example, with [h1, h2, a, b], pos 2, listData [n1] and ext [c], the method removes down
     * to [a, b], prepends to get [n1, a, b], sets pos to 1, and ends with [n1, c, a, b].
     */
    public void addHeaderList(int pos, ArrayList<CardEntity> listData, ArrayList<CardEntity> extMCardData) {
        if(mCardData == null) {
            mCardData = extMCardData;
            if(listData!=null && listData.size()!=0 && mCardData != null) {
                mCardData.addAll(pos, listData);
            }
            notifyDataSetChanged();
        } else {
            if(pos > 0) {
                for(int i=0;i<pos;i++) {
                    mCardData.remove(0);
                }
                // The old leading entries are gone, so insertion restarts at the front.
                pos = 0;
            }
            if(listData!=null && listData.size() > 0) {
                mCardData.addAll(0, listData);
                pos = listData.size();
            }
            addListData(pos, extMCardData);
        }
    }
}

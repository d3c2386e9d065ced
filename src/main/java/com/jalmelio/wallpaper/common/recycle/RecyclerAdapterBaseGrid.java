/*
 * Lays out a RecyclerView grid as one run of positions: card entities first, then an optional list
 * header, then the subclass's list items of type T, then an optional loading footer. initData
 * stores the three sources and derives mCardItemNum and mOtherItemNum. getItemViewType,
 * onBindViewHolder and getItemSpan use these counts to place a position in a region, testing
 * cards, then header, then footer, and hand anything left to the abstract list-item hooks. The
 * footer view is inflated once and reused for every footer holder.
 */
package com.jalmelio.wallpaper.common.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.contract.SupperContext;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.CardHeaderPOJO;
import com.jalmelio.wallpaper.common.view.CardHeaderView;
import com.jalmelio.wallpaper.common.view.CardView;
import com.jalmelio.wallpaper.common.view.CardViewFactory;
import com.jalmelio.wallpaper.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapterBaseGrid<T> extends RecyclerView.Adapter<RecyclerAdapterBaseGrid.ItemHolder> {
    private static String TAG = "RecyclerAdapterBaseGrid";
    /**
     * Starting value of mSpanCount; setSpanCount can change it, and getItemSpan caps every span at
     * mSpanCount.
     */
    public final int DEFAULT_SPAN_COUNT = 3;

    /**
     * Types 1 to 4 are fixed here; card types come from CardViewFactory, and onCreateViewHolder
     * sends any type below 1 to that factory.
     */
    public final int VIEW_TYPE_LIST_ITEM = 1;
    public final int VIEW_TYPE_LIST_HEADER = 2;
    public final int VIEW_TYPE_LIST_FOOTER = 3;
    public final int VIEW_TYPE_ALBUM_HEADER = 4;

    protected Context mContext;
    protected SupperContext mSupperContext;
    protected RecyclerFooterView mFooterView;

    // 数据
    protected ArrayList<CardEntity> mCardData;
    protected CardHeaderPOJO mListHeaderData;
    protected ArrayList<T> mListData;

    protected int mSpanCount = DEFAULT_SPAN_COUNT;
    protected int mCardItemNum = 0;

    /**
     * Number of positions before the list data: cards plus one for a header. Subclasses subtract
     * it to turn an adapter position into a list index.
     */
    public int mOtherItemNum = 0;

    protected Boolean mFooterEnable = false;

    public RecyclerAdapterBaseGrid(Context context) {
        this.mContext = context;
        if(context instanceof SupperContext) {
            this.mSupperContext = (SupperContext) context;
        }
        // Inflated with no parent, and this one instance is handed to every footer ViewHolder and
        // driven by footerMessage and footerReset.
        mFooterView = (RecyclerFooterView) LayoutInflater.from(mContext).inflate(R.layout.tm_common_recycler_footer,null);
    }

    /**
     * Trims the list's tail so its size is a multiple of 3, working on the list itself through
     * subList. For example, 7 items leave 6, because subList(6, 7) is cleared. A null list is
     * ignored.
     */
    private <T> void formatList(List<T> list) {
        if(list!=null) {
            int removeMod = list.size() % 3;
            if(removeMod!=0) {
                list.subList(list.size()-removeMod,list.size()).clear();
            }
        }
    }

    /**
     * The position passed to these hooks is an adapter position, not an index into mListData.
     */
    protected abstract void onListItemBindViewHolder(ItemHolder holder, int position);

    protected abstract View onListItemCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract int getListItemSpan(int position);

    protected abstract int getListItemViewType(int position);

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanCount(int count) {
        this.mSpanCount = count;
    }

    /**
     * Needs initData to have stored a non-null list first, and sends no change notification.
     */
    public void addListData(ArrayList<T> listData) {
        this.mListData.addAll(listData);
    }

    /**
     * The lists are cleared in place, so the lists the caller passed to initData are emptied too.
     */
    public void clearData() {
        mOtherItemNum = 0;
        mListHeaderData = null;
        if (mListData != null) {
            mListData.clear();
        }
        if (mCardData != null) {
            mCardData.clear();
        }
        notifyDataSetChanged();
    }

    public void initData(ArrayList<CardEntity> cardData, CardHeaderPOJO listHeaderData, ArrayList<T> listData) {
        Logger.logDebug("debug", "initData(): cards = " + cardData + "; header = " + listHeaderData + "; list = " + listData);

        // The lists are kept by reference, not copied.
        this.mCardData = cardData;
        this.mListHeaderData = listHeaderData;
        this.mListData = listData;

        // Shows a short toast near the top of the screen when there are no list items, but still
        // stores the data and refreshes.
        if(mListData == null || (mListData!=null && mListData.size()==0)) {
            Toast toast = Toast.makeText(mContext, "无对应内容", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 280);
            toast.show();
        }

        // The card count, 0 without cards, is also the starting point for mOtherItemNum. For
        // example, 4 cards plus a header gives 5, so list items start at position 5.
        mOtherItemNum = mCardItemNum = mCardData != null ? mCardData.size() : 0;

        if (mListHeaderData != null) ++mOtherItemNum;

        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Header and footer are tested before the ">= VIEW_TYPE_LIST_ITEM" branch, because both
        // values are above 1 and would otherwise go to the subclass.
        if (viewType == VIEW_TYPE_LIST_HEADER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.tm_card_header, null);
        } else if (viewType == VIEW_TYPE_LIST_FOOTER) {
            view = mFooterView;
        } else if (viewType >= VIEW_TYPE_LIST_ITEM) {
            view = onListItemCreateViewHolder(parent, viewType);
        } else {
            view = CardViewFactory.create(mContext, parent, viewType);
        }
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Logger.logDebug(TAG, "onBindViewHolder()：position = " + position);

        // A card position must hold an object whose class is exactly CardEntity; a subclass
        // instance falls through to the later branches. getItemViewType uses the same test, so the
        // view type and the bind agree.
        if (position < mCardItemNum && mCardData != null && mCardData.size() > position && mCardData.get(position).getClass() == CardEntity.class) {
            Logger.logDebug(TAG, "position < mCardItemNum");

            ((CardView) holder.itemView).setData(mCardData.get(position));
        } else if (position == mCardItemNum && mListHeaderData != null) {
            ((CardHeaderView) holder.itemView).setData(mListHeaderData);
        } else if (mFooterEnable && position == getItemCount() - 1) {
            Logger.logDebug(TAG, "mFooterEnable && position == getItemCount() - 1");

            // Each footer bind puts it back into the loading state.
            mFooterView.onInit();
        } else {
            onListItemBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 cards, a header, 10 list items and the footer give 5 + 10 + 1 = 16
        // positions, and the footer sits at position 15.
        int count = mOtherItemNum;

        if (mListData != null) {
            count += mListData.size();
        }

        if (mFooterEnable) ++count;

        Logger.logDebug(TAG, "count = " + count);

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.logDebug(TAG, "getItemViewType: position = " + position + "; mCardItemNum = " + mCardItemNum);
        if (position < mCardItemNum && mCardData != null && mCardData.size() > position && mCardData.get(position).getClass() == CardEntity.class) {
            return CardViewFactory.getTypeByName(mCardData.get(position).type);
        } else if (position == mCardItemNum && mListHeaderData != null) {
            return VIEW_TYPE_LIST_HEADER;
        } else if (mFooterEnable && position == getItemCount() - 1) {
            return VIEW_TYPE_LIST_FOOTER;
        } else {
            return getListItemViewType(position);
        }
    }

    /**
     * When disabling, the removal is announced before the flag changes, while getItemCount still
     * counts the footer, so the last position reported is the footer's. Enabling sends no insert
     * notification.
     */
    public void footerEnable(boolean enable) {
        if (enable != mFooterEnable) {
            if (!enable && mListData != null) notifyItemRemoved(getItemCount() - 1);
        }
        mFooterEnable = enable;
    }

    public void footerMessage(String msg) {
        mFooterView.onMessage(msg);
    }

    public void footerReset() {
        mFooterView.onInit();
    }

    /**
     * Cards ask the entity for a span given mSpanCount, while the header and footer take the full
     * width. The result is capped, so a list item reporting 5 in a 3-column grid gets 3.
     */
    public int getItemSpan(int position) {
        int span;
        if (position < mCardItemNum && mCardData != null && mCardData.size() > position && mCardData.get(position) != null && mCardData.get(position).getClass() == CardEntity.class) {
            span = mCardData.get(position).getSpan(mSpanCount);
        } else if (position == mCardItemNum && mListHeaderData != null) {
            span = mSpanCount;
        } else if (mFooterEnable && position == getItemCount() - 1) {
            span = mSpanCount;
        } else {
            Logger.logDebug(TAG, "else {");
            span = getListItemSpan(position);
        }

        return Math.min(span, mSpanCount);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

}

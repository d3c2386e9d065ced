/*
 * Fills the base grid with GridListDefaultItemPOJO items and can place a caller-supplied album
 * header view at position 0. That header shifts every list index by one more, so each hook
 * computes dataIndex as position - mOtherItemNum, minus 1 when the header is set. An item holding
 * a card uses CardViewFactory's type and binds through CardView. Any other item is a full-width
 * image that loads its cover URL and, when it has a usable target, navigates there through
 * SupperContext on click.
 */
package com.jalmelio.wallpaper.common.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.pojo.GridListDefaultItemPOJO;
import com.jalmelio.wallpaper.common.view.CardView;
import com.jalmelio.wallpaper.common.view.CardViewFactory;
import com.jalmelio.wallpaper.util.Logger;

public class RecyclerAdapterGridList extends RecyclerAdapterBaseGrid<GridListDefaultItemPOJO> {
    private static String TAG = RecyclerAdapterGridList.class.getName();

    private View mHeaderView;

    public RecyclerAdapterGridList(Context context) {
        super(context);
    }

    @Override
    protected void onListItemBindViewHolder(ItemHolder holder, int position) {
        // The album header is the caller's own view, so it has nothing to bind.
        if (getItemViewType(position) != VIEW_TYPE_ALBUM_HEADER) {
            // For example, 2 cards and a list header make mOtherItemNum 3; with the album header
            // set, position 5 maps to dataIndex 5 - 1 - 3 = 1.
            int dataIndex = mHeaderView==null?position-mOtherItemNum:position-1-mOtherItemNum;
            final GridListDefaultItemPOJO item = mListData.get(dataIndex);

            Logger.logDebug(TAG, new Gson().toJson(item).toString());

            if(item.card != null) {
                ((CardView)holder.itemView).setData(item.card);
            } else {
                final RecyclingImageView itemView = (RecyclingImageView)holder.itemView;
                itemView.setImageUrl(item.cover.url);

                // The listener is either set or cleared, because recycled image views would
                // otherwise keep a previous item's click target.
                if (item.isTargetAvailable() && mSupperContext!=null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSupperContext.navigation(item);
                        }
                    });
                } else {
                    itemView.setOnClickListener(null);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // One more position for the album header; the base count does not know about it.
        if (mHeaderView != null) count++;

        return count;
    }

    @Override
    protected int getListItemViewType(int position) {
        // Reached only when the base class has not already given position 0 to a card or the list
        // header.
        if (mHeaderView != null && position == 0) {
            return VIEW_TYPE_ALBUM_HEADER;
        }

        int dataIndex = mHeaderView==null?position-mOtherItemNum:position-1-mOtherItemNum;
        final GridListDefaultItemPOJO item = mListData.get(dataIndex);
        if(item.card != null) {
            return CardViewFactory.getTypeByName(item.card.type);
        }

        return VIEW_TYPE_LIST_ITEM;
    }

    @Override
    protected View onListItemCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (mHeaderView != null && viewType == VIEW_TYPE_ALBUM_HEADER) {
            // The same header view instance is returned each time this type is created.
            view = mHeaderView;
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.tm_common_universal_image_width, null);
        }
        return view;
    }

    public void setHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        // The header takes position 0, so the insert is reported there.
        notifyItemInserted(0);
    }

    @Override
    protected int getListItemSpan(int position) {
        int span;
        int dataIndex = mHeaderView==null?position-mOtherItemNum:position-1-mOtherItemNum;
        // Only indices inside the list read item data; positions past the end get a span of 1. The
        // album header, whose dataIndex is negative, takes 3, and the base class then caps every
        // value at mSpanCount.
        if (dataIndex < mListData.size()) {
            int viewType = getItemViewType(position);
            if(viewType == VIEW_TYPE_ALBUM_HEADER) {
                span = 3;
            } else {
                GridListDefaultItemPOJO item = mListData.get(dataIndex);
                span = item.getSpan(1);
            }
        } else {
            span = 1;
        }
        return span;
    }
}

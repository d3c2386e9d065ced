/*
 * Shows a row of tag labels from the list given to setData, drawing the item at mSelectedPosition
 * in the highlighted style and every other item in the plain style. setData and
 * setSelectedPosition each store their value and then redraw every row, so onBindViewHolder runs
 * the selected-or-not check again for each position. getItemCount and getItemData both treat a
 * missing list as having no items.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;

import java.util.ArrayList;

/**
 * 滑动Tag adapter
 */

public class TagsContainerAdapter extends RecyclerView.Adapter<TagsContainerAdapter.TagsItemHolder> {
    /**
     * Tag list being drawn; it stays null until setData is called, and getItemCount reports that
     * as zero rows.
     */
    private ArrayList<TagsPOJO.Tags> mData;

    private Context mContext;

    /**
     * Position drawn in the selected style; it starts at 0, so the first tag is highlighted before
     * setSelectedPosition is ever called.
     */
    private int mSelectedPosition = 0;

    public TagsContainerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public TagsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tm_home_view_tags_tagitem,parent,false);
        return new TagsContainerAdapter.TagsItemHolder(view);
    }

    @Override
    public void onBindViewHolder(TagsItemHolder holder, int position) {
        final TagsPOJO.Tags tags = mData.get(position);
        // Both branches set the same four properties, so a holder recycled from the other state is
        // fully reset; e.g. a row bound as selected (16sp, marker shown, transparent background)
        // and then reused at another position gets 15sp, the marker gone and the tag background.
        if (position == mSelectedPosition) {
            holder.tagNameView.setTextColor(mContext.getResources().getColor(R.color.main_color));
            holder.tagNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            holder.tagImageView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.tm_transparent));
        } else {
            holder.tagNameView.setTextColor(mContext.getResources().getColor(R.color.text_not_selected_color));
            holder.tagNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            holder.tagImageView.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.tm_tag_transparent_bg));
        }
        holder.tagNameView.setText(tags.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null when there is no list or it is empty; otherwise the position goes straight to
     * get, so an out-of-range index on a non-empty list throws.
     */
    public TagsPOJO.Tags getItemData(int position) {
         if (mData == null || mData.isEmpty()) {
            return null;
         } else {
             return mData.get(position);
         }
    }

    public void setData(ArrayList<TagsPOJO.Tags> list) {
        this.mData = list;
        this.notifyDataSetChanged();
    }

    /**
     * Every row is redrawn rather than just the old and new selection, because the previous
     * selected position is not kept anywhere.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
        this.notifyDataSetChanged();
    }

    public boolean addSubscribeData() {
        return true;
    }

    public boolean removeSubscribeTag() {
        removeSubscribeData();
        this.notifyDataSetChanged();
        return false;
    }

    public boolean removeSubscribeData() {
        return false;
    }

    /**
     * Looks up the row's three views once when the row is inflated, so binding does no view
     * lookups.
     */
    public class TagsItemHolder extends RecyclerView.ViewHolder{
        public TextView tagNameView;
        public ImageView tagImageView; // 顶部选中状态
        public ImageView potImageView;

        TagsItemHolder(View itemView) {
            super(itemView);
            tagNameView=itemView.findViewById(R.id.tagName);
            tagImageView=itemView.findViewById(R.id.tagLab);
            potImageView=itemView.findViewById(R.id.tagPot);
        }
    }
}

/*
 * Lists second-level tags (SubTags) in a RecyclerView, with an optional loading footer placed
 * after the last tag at index mData.size(). mData starts null, so getItemCount is 0 until setData
 * or initData supplies a list. addData, removeData and addListData then edit that list and refresh
 * the whole view. Tapping a tag passes it through the itemViewClick hook, which logs an analytics
 * event with the parent tag set by setParentTag. When the hook returns true, the tag is remembered
 * as selected and the SupperContext host is asked to navigate to it. notifyData later changes the
 * selected tag's subscribe value according to an action code.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.contract.SupperContext;
import com.jalmelio.wallpaper.common.recycle.RecyclerFooterView;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO.SubTags;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Properties;

public class SubTagsContainerAdapter extends RecyclerView.Adapter<SubTagsContainerAdapter.SubTagsItemHolder> {

    /**
     * View type constants; getItemViewType recognises the footer by its position, not by its data.
     */
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_FOOTER = 1;
    private Context mContext;
    private ArrayList<SubTags> mData;
    private RecyclerFooterView mFooterView;
    /**
     * Stays null when the context is not a SupperContext, and in that case rows get no click
     * listener.
     */
    private SupperContext mSupperContext;
    private Boolean mFooterEnable = false;  //是否展示底部
    private Drawable mUpDrawable, mDownDrawable;
    /**
     * The last tag whose click led to navigation; notifyData edits this tag.
     */
    private SubTags mSelectedTag;
    private String parentTag;
    private int parentPosition;

    public SubTagsContainerAdapter(Context mContext) {
        this.mContext = mContext;
        // The footer is inflated ahead with no parent; onCreateViewHolder gives this instance to a
        // footer holder and inflates the next one, since a view can sit in one holder only.
        mFooterView = (RecyclerFooterView) LayoutInflater.from(mContext)
                .inflate(R.layout.tm_common_recycler_footer, null);

        if (mContext instanceof SupperContext) {
            mSupperContext = (SupperContext) mContext;
        }

        // Both arrows are loaded once and shared by every row that shows a rank change.
        mUpDrawable = ContextCompat.getDrawable(mContext, R.mipmap.tm_common_theme_download_number_up);
        mDownDrawable = ContextCompat.getDrawable(mContext, R.mipmap.tm_common_theme_download_number_down);
    }

    /**
     * Keeps the caller's list itself, so edits made through the add and remove methods also change
     * that list.
     */
    public void setData(ArrayList<SubTags> list) {
        mData = list;
        notifyDataSetChanged();
    }

    /**
     * 是否展示底部尾部
     *
     * @param enabled
     */
    public void setFooterEnable(boolean enabled) {
        // The footer's position is mData.size(), so that index is announced as removed when it is
        // switched off, and as inserted when it is switched on.
        if (enabled != mFooterEnable) {
            if (!enabled && mData != null) {
                notifyItemRemoved(mData.size());
            } else if (enabled && mData != null) {
                notifyItemInserted(mData.size());
            }
        }
        // When mData is null only the flag changes, and getItemCount still reports 0.
        mFooterEnable = enabled;
    }

    @Override
    public SubTagsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_FOOTER) {
            v = mFooterView;
            mFooterView = (RecyclerFooterView) LayoutInflater.from(mContext)
                    .inflate(R.layout.tm_common_recycler_footer, null);
        } else {
            v = LayoutInflater.from(mContext)
                    .inflate(R.layout.tm_home_view_tags_subtagitem, parent, false);
        }
        return new SubTagsItemHolder(v);
    }

    @Override
    public void onBindViewHolder(SubTagsItemHolder holder, int position) {

        // Any slot other than the footer is a tag row; the footer needs no binding.
        if (!mFooterEnable || mData == null || position != mData.size()) {

            // The instanceof test is false for a null entry, so a null entry leaves the row as it
            // was.
            if (mData.get(position) instanceof TagsPOJO.SubTags) {
                final SubTags item = mData.get(position);
                holder.tagNameView.setText(item.name);

                // An empty or null desc clears the text, so a recycled row does not keep the
                // previous tag's description.
                if (!TextUtils.isEmpty(item.desc)) {
                    holder.tagDescView.setText(item.desc);
                } else {
                    holder.tagDescView.setText("");
                }

                if (item.icon != null) {
                    holder.tagIconView.loadImage(item.icon, CacheConfig.LoadType.NET, CacheConfig.ShowType.ROUND);
                } else {
                    // With no icon, Glide's request on the recycled view is cleared.
                    Glide.clear(holder.tagIconView);
                }
                // The sign of rank selects the arrow. Rank -3 shows 3 in green with the down
                // arrow, rank 5 shows 5 in red with the up arrow, and 0 hides both views.
                if (item.rank < 0) {
                    holder.tagItemArrow.setVisibility(View.VISIBLE);
                    holder.tagItemCount.setVisibility(View.VISIBLE);
                    holder.tagItemCount.setText("" + (-item.rank));
                    holder.tagItemCount.setTextColor(ContextCompat.getColor(mContext, R.color.tm_text_down_green));
                    holder.tagItemArrow.setImageDrawable(mDownDrawable);
                } else if (item.rank > 0) {
                    holder.tagItemArrow.setVisibility(View.VISIBLE);
                    holder.tagItemCount.setVisibility(View.VISIBLE);
                    holder.tagItemCount.setText("" + item.rank);
                    holder.tagItemCount.setTextColor(ContextCompat.getColor(mContext, R.color.tm_text_up_red));
                    holder.tagItemArrow.setImageDrawable(mUpDrawable);
                } else {
                    holder.tagItemArrow.setVisibility(View.GONE);
                    holder.tagItemCount.setVisibility(View.GONE);
                }
                // A row is clickable only with a SupperContext host and when
                // item.isTargetAvailable() holds; otherwise the listener left from an earlier
                // binding is removed.
                if (mSupperContext != null && item.isTargetAvailable()) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The position is read at click time, so it reflects moves made since
                            // binding.
                            if (!mData.isEmpty() && itemViewClick(item, holder.getAdapterPosition())) {
                                mSelectedTag = item;
                                mSupperContext.navigationByClass(item);
                            }
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the extra slot that getItemCount adds for the footer.
        if (mFooterEnable && mData != null && position == mData.size()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 tags with the footer on give 5 slots; null data gives 0 even with the
        // footer on.
        int size = 0;
        if (mData != null) {
            size = size + mData.size();

            if (mFooterEnable) {
                size++;
            }
            return size;
        } else {
            return size;
        }
    }

    /**
     * Returns null for a null or empty list; any other out-of-range position throws from
     * ArrayList.get.
     */
    public SubTags getItemData(int position) {
        if (mData == null || mData.isEmpty()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * Expects setData or initData to have run, since mData is used without a null check.
     */
    public void addListData(ArrayList<TagsPOJO.SubTags> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The new tag goes to the front; with no list yet, the call does nothing.
     */
    public void addData(TagsPOJO.SubTags data) {
        if (mData != null) {
            mData.add(0, data);
            notifyDataSetChanged();
        }
    }

    public void removeData(TagsPOJO.SubTags data) {
        if (mData != null && mData.size() > 0) {
            // Removal is tried first by equals; if nothing matched, the first entry with the same
            // id is removed instead.
            if (!mData.remove(data)) {
                for (int i = 0; i < mData.size(); i++) {
                    TagsPOJO.SubTags itemData = mData.get(i);
                    if (itemData.id.equals(data.id)) {
                        mData.remove(i);
                        break;
                    }
                }
            }
            // The whole list is refreshed even when no entry matched.
            notifyDataSetChanged();
        }
    }

    public class SubTagsItemHolder extends RecyclerView.ViewHolder {
        public TextView tagNameView, tagDescView, tagItemCount;
        public RecyclingImageView tagIconView;
        public ImageView tagItemArrow;
        public View card_divider;

        /**
         * Footer views carry none of these children, so their fields stay null and
         * onBindViewHolder never reads them.
         */
        SubTagsItemHolder(View itemView) {
            super(itemView);

            if (!(itemView instanceof RecyclerFooterView)) {
                tagNameView = itemView.findViewById(R.id.tagName);
                tagDescView = itemView.findViewById(R.id.tagDesc);
                tagIconView = itemView.findViewById(R.id.tagIcon);
                tagItemArrow = itemView.findViewById(R.id.itemArrow);
                tagItemCount = itemView.findViewById(R.id.itemCount);
                card_divider = itemView.findViewById(R.id.tag_divider);
            }
        }
    }

    /**
     * Starts an empty list so later addData and addListData calls have one to change.
     */
    public void initData() {
        mData = new ArrayList<TagsPOJO.SubTags>();
        notifyDataSetChanged();
    }

    /**
     * Protected hook whose return value decides whether navigation happens; here it always allows
     * it. If setParentTag has not been called, the tag is logged as "null-name" and the position as
     * "0-position".
     */
    protected boolean itemViewClick(final SubTags item, int position) {
        Log.i("SubTagsAdapter", "tag---name" + item.name + "---position" + parentPosition + "---subTag----name" + parentTag + "--position" + position);
        Properties p = new Properties();
        p.setProperty("level", "2");//1--1级，2--2级
        p.setProperty("tag", parentTag + "-" + item.name);//点击的标签
        p.setProperty("position", parentPosition + "-" + String.valueOf(position));
        StatService.trackCustomKVEvent(mContext, "main_catedatag_item_click", p);
        return true;
    }

    /**
     * Action -1 sets subscribe to 1 and action 1 sets it to -1. Other values, or no selected tag,
     * change nothing, and no notify call is made.
     */
    public void notifyData(int action) {
        if (mSelectedTag != null) {
            if (action == -1) {
                mSelectedTag.subscribe = 1;
            }

            if (action == 1) {
                mSelectedTag.subscribe = -1;
            }
        }
    }

    /**
     * Used only to label the log line and analytics event in itemViewClick.
     */
    public void setParentTag(String parentTag, int parentPosition) {
        this.parentTag = parentTag;
        this.parentPosition = parentPosition;
    }
}

/*
 * Binds menu entries, each an icon and a title, into a list with load-more turned off, and tracks
 * one selected index. A shared listener reads the row index from the view's tag. Tapping the
 * selected row reports null to the menu listener; tapping any other row selects it, reports its
 * item and redraws the list so the highlight moves. Each click handled while a listener is set
 * records the selected index that results.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.home.bean.MenuItemBean;
import com.jalmelio.wallpaper.part.home.widget.SkateMenuLayout;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

public class MenuAdapter extends LoadMoreHelper<MenuItemBean> {

    /**
     * The selected index starts at 0, so the first entry is highlighted before any tap.
     */
    private int position = 0;
    private Context mContext;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuListener != null) {
                // Example: with row 2 selected, tapping row 2 sends null and leaves the highlight
                // where it is, and tapping row 4 sends item 4 and moves the highlight there.
                int pos = (int) v.getTag();
                if (position == pos) {
                    menuListener.onMenuSelected(null);
                } else {
                    position = pos;
                    menuListener.onMenuSelected(getItem(position));
                    notifyDataSetChanged();
                }
                MarketUtil.recordPosition(mContext, "click_menuitem_position", position + "");
            }
        }
    };

    public MenuAdapter(Context context, SkateMenuLayout.OnMenuSelectListener mSkateMenuListener) {
        super(context, R.layout.menu_item_layout);
        mContext = context;
        setLoadMoreEnable(false);
        menuListener = mSkateMenuListener;
    }

    @Override
    protected void convert(RecyclerHolder helper, MenuItemBean item, int pos) {
        View mMenuItemLayout = helper.getView(R.id.menu_item_layout);
        // The layout and the title both take their selected state from the same comparison, so
        // they are highlighted together.
        mMenuItemLayout.setSelected(position == pos);
        mMenuItemLayout.setTag(pos);
        mMenuItemLayout.setOnClickListener(onClickListener);
        ImageView icon = (ImageView) helper.getView(R.id.menu_ico);
        Glide.with(mContext).load(item.icon).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(icon);
        helper.setText(R.id.menu_title, item.name);
        helper.getView(R.id.menu_title).setSelected(position == pos);
    }

    private SkateMenuLayout.OnMenuSelectListener menuListener;
}

package com.jalmelio.wallpaper.part.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalmelio.wallpaper.part.home.bean.MenuItemBean;

/**
 * Menu strip whose items come from MenuAdapter.
 */
public class SkateMenuLayout extends LinearLayout {

    /**
     * Told which menu item was picked; null when the picked item is tapped again.
     */
    public interface OnMenuSelectListener {
        void onMenuSelected(MenuItemBean item);
    }

    public SkateMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.jalmelio.wallpaper.part.home.widget;

import com.jalmelio.wallpaper.part.home.bean.MenuItemBean;

/**
 * The menu whose items come from MenuAdapter; only its selection listener is used.
 */
public class SkateMenuLayout {

    /**
     * Told which menu item was picked; null when the picked item is tapped again.
     */
    public interface OnMenuSelectListener {
        void onMenuSelected(MenuItemBean item);
    }
}

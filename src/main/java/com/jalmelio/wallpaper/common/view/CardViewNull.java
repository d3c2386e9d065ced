package com.jalmelio.wallpaper.common.view;

import android.content.Context;

/**
 * Empty card for types that have no view; it shows nothing and takes no divider.
 */
public class CardViewNull extends CardView {

    public CardViewNull(Context context) {
        super(context);
    }
}

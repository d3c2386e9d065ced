package com.jalmelio.wallpaper.common.recycle;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Spacing for a grid that mixes full-width cards with items of one or more columns. Neighbouring
 * items are spacePx apart across the grid and each row is followed by spacePx; the outer edges get
 * none, so every column keeps the same width.
 */
public class RecyclerMixChannelDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSpace;
    private final int mSpanCount;

    /**
     * @param orientation RecyclerView.VERTICAL (1) or HORIZONTAL (0), as the grid scrolls
     */
    public RecyclerMixChannelDecoration(Context context, int orientation, int spacePx, int spanCount) {
        mOrientation = orientation;
        mSpace = spacePx;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanIndex = 0;
        int spanSize = mSpanCount;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof GridLayoutManager.LayoutParams) {
            spanIndex = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
            spanSize = ((GridLayoutManager.LayoutParams) lp).getSpanSize();
        }
        // With 3 columns and 6px: the first column gets 0 and 4, the second 2 and 2, the third 4 and 0.
        int start = mSpace * spanIndex / mSpanCount;
        int end = mSpace - mSpace * (spanIndex + spanSize) / mSpanCount;
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(start, 0, end, mSpace);
        } else {
            outRect.set(0, start, mSpace, end);
        }
    }
}

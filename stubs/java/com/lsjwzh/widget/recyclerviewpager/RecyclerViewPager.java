// Stand-in for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager, not served by any registry here): a
// RecyclerView that pages through support's PagerSnapHelper, one page per fling. Only the members the app calls,
// under the names it calls them (the short ones included).
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    /** Told when the pager comes to rest on another page. */
    public interface a {
        void a(int oldPosition, int newPosition);
    }

    private final List<a> pageListeners = new ArrayList<>();
    private final SnapHelper snapHelper = new PagerSnapHelper();
    private int lastPosition = NO_POSITION;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    /** Accepted for the caller, which asks for one page per fling: the snap helper always moves one page. */
    public void setSinglePageFling(boolean singlePageFling) {
    }

    /** Accepted for the caller; the snap helper turns a slow drag at half a page. */
    public void setTriggerOffset(float triggerOffset) {
    }

    /** Accepted for the caller; the snap helper takes the fling's own velocity. */
    public void setFlingFactor(float flingFactor) {
    }

    /** The adapter position of the page nearest the pager's centre, or NO_POSITION before the first layout. */
    public int getCurrentPosition() {
        LayoutManager layoutManager = getLayoutManager();
        View page = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        return page == null ? NO_POSITION : getChildAdapterPosition(page);
    }

    public void a(OnChildAttachStateChangeListener listener) {
        addOnChildAttachStateChangeListener(listener);
    }

    public void a(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    public void a(a listener) {
        pageListeners.add(listener);
    }

    public ViewHolder a(View child) {
        return getChildViewHolder(child);
    }

    public void a(int position) {
        scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            notifyPageChange();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            notifyPageChange();
        }
    }

    private void notifyPageChange() {
        int position = getCurrentPosition();
        if (position == NO_POSITION || position == lastPosition) {
            return;
        }
        int old = lastPosition;
        lastPosition = position;
        for (a listener : new ArrayList<>(pageListeners)) {
            listener.a(old, position);
        }
    }
}

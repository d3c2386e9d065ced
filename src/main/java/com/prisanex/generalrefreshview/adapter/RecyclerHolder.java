/*
 * Wraps a RecyclerView row and caches lookups of its child views by id in a SparseArray, so
 * getView searches the row's view tree only on the first request for each id. The sizing, text,
 * visibility and tag helpers all go through that cache.
 */
package com.prisanex.generalrefreshview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder that finds the row's views by id once and keeps them.
 */
public class RecyclerHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the view found for it; when findViewById finds nothing, null is stored, so
     * that id is searched again on every later call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * Returns the view after giving it the width and height (px or a LayoutParams constant).
     */
    public View getViewWithSize(int viewId, int width, int height) {
        View view = getView(viewId);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no layout params gets new plain ones; otherwise the existing object is
        // changed in place, which keeps its subclass fields such as margins.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
        return view;
    }

    public View getSizedView(int viewId, int width, int height) {
        return getViewWithSize(viewId, width, height);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
    }
}

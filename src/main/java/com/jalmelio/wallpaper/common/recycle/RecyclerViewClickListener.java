/*
 * Item clicks come from a GestureDetector that onInterceptTouchEvent feeds only while a row lies
 * under the touch. When the detector reports a tap, the row under the finger goes to the listener,
 * and its return value decides whether the RecyclerView intercepts. Long presses are reported from
 * the detector's callback, which finds the row again through the RecyclerView given to the
 * constructor. onTouchEvent is empty because interception happens only at a tap's final event.
 */
package com.jalmelio.wallpaper.common.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks with the adapter position.
 * Add it with RecyclerView.addOnItemTouchListener.
 */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        /**
         * @return true to consume the tap, so the row's own views do not receive it
         */
        boolean onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector mGestureDetector;
    private final OnItemClickListener mListener;

    public RecyclerViewClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent true at a single tap's up event, which is when
                // the click fires.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // The position is RecyclerView.NO_POSITION (-1) when the row no longer matches
                    // an adapter item.
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // With no row under the point the detector is not fed, so a gesture starting in empty
        // space is never tracked.
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            return mListener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Not intercepting leaves the touch to the row's own views.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

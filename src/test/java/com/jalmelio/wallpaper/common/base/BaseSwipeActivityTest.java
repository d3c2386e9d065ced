/*
 * Opens BaseSwipeActivity under Robolectric and feeds it hand-made touch drags to check when an
 * edge swipe finishes it. Also checks that finishAll finishes every open instance.
 */
package com.jalmelio.wallpaper.common.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The detail screens: swiping from the left edge closes one; the exit closes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSwipeActivityTest {

    private static BaseSwipeActivity open() {
        return Robolectric.buildActivity(BaseSwipeActivity.class).setup().get();
    }

    /**
     * Sends one horizontal drag at y 500 into dispatchTouchEvent: down at fromX, a move halfway,
     * then up at toX, each 50 ms apart.
     */
    private static void drag(BaseSwipeActivity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void swipeFromTheEdgeClosesTheScreenWhenEnabled() {
        BaseSwipeActivity activity = open();
        // A drag must start within 100 pixels of the left edge to count.
        activity.setSwipeEdge(100);
        drag(activity, 50, 700);
        assertFalse("swipe-back is off until enabled", activity.isFinishing());

        activity.setSwipeBackEnabled(true);
        drag(activity, 300, 900);
        assertFalse("a drag starting beyond the edge", activity.isFinishing());
        // This drag starts inside the edge but moves only 50 pixels, too short to close the
        // screen.
        drag(activity, 50, 100);
        assertFalse("a short drag springs back", activity.isFinishing());
        // A 650 pixel drag from inside the edge closes it.
        drag(activity, 50, 700);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishAllClosesEveryOpenDetailScreen() {
        BaseSwipeActivity first = open();
        BaseSwipeActivity second = open();
        BaseSwipeActivity.finishAll();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}

package com.jalmelio.wallpaper.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for the full-screen detail screens. It keeps its own static list of live activities,
 * separate from BaseActivity's, so finishAll here closes only these screens. When swipe-back is
 * enabled, a drag to the right that starts within the swipe edge moves the screen along, and
 * finishes it when let go past a third of the width.
 */
public class BaseSwipeActivity extends RxAppCompatActivity {
    private static volatile List<Activity> activityStack = new ArrayList<>();

    private boolean mSwipeBackEnabled = false;
    private int mSwipeEdge = -1;
    private boolean mSwiping;
    private boolean mDragging;
    private float mDownX;

    public static void finishAll() {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next();
            iterator.remove();
            if (a != null) {
                try {
                    a.finish();
                } catch (Exception e) {
                }
            }
        }
    }

    public void setSwipeBackEnabled(boolean enabled) {
        mSwipeBackEnabled = enabled;
    }

    /**
     * @param edge width in px, from the left side, where a swipe-back drag may start
     */
    public void setSwipeEdge(int edge) {
        mSwipeEdge = edge;
    }

    public void setStatusBarTranslucent(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mSwipeBackEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        View content = findViewById(android.R.id.content);
        // Without a set edge, a drag may start within the left 20dp.
        int edge = mSwipeEdge >= 0 ? mSwipeEdge : (int) (20 * getResources().getDisplayMetrics().density);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = ev.getX() <= edge;
                mDragging = false;
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mSwiping && !mDragging && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    mDragging = true;
                    // The views below lose the gesture once the screen moves.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mSwiping = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - mDownX > content.getWidth() / 3f) {
                        finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                }
                mSwiping = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        activityStack.remove(this);
        super.onDestroy();
    }
}

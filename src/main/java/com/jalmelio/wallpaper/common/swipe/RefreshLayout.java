/*
 * A vertical pull-to-refresh container that moves a content view down, with a header view above
 * it, when the user drags past the content's top. Drags arrive either as raw touches
 * (onInterceptTouchEvent then onTouchEvent) or as nested scrolls from a scrolling child
 * (onNestedScroll and onNestedPreScroll). Both paths feed updateContentOffsetTop, which moves the
 * content and header together and switches the header's hint when the header height is crossed. On
 * release, setRefreshing animates the content either to rest at the header height or back to the
 * top, and it can call the listener. layoutOffsetY carries the current offset into onLayout, so a
 * relayout keeps the content where the drag or animation left it.
 */
package com.jalmelio.wallpaper.common.swipe;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

public class RefreshLayout extends ViewGroup implements NestedScrollingChild, NestedScrollingParent {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String TAG = RefreshLayout.class.getSimpleName();
    /**
     * A pulled distance is halved before it is applied: a 300 px drag moves the content 150 px.
     */
    private static final float DRAG_RATE = .5f;
    private static final int INVALID_POINTER = -1;
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;

    private View mTarget;
    private Handler mMessageHandler = new Handler();
    private OnRefreshListener mListener;
    private RefreshHeaderView mHeaderView;

    private boolean mIsBeingDragged;
    private int mActivePointerId = INVALID_POINTER;

    private float mInitialMotionY;
    private float mInitialDownY;

    /**
     * Extra top offset applied to both children in onLayout. It tracks the content's top while it
     * moves and is reset to the header height or 0 when an animation ends.
     */
    private int layoutOffsetY = 0;
    private int mTouchSlop;
    private int mCurrentTargetOffsetTop;

    /**
     * Raw downward distance collected from nested scrolls. It is halved by DRAG_RATE when applied
     * and cleared when a nested scroll starts or stops.
     */
    private float mTotalUnconsumed;
    /**
     * Largest content offset allowed, set to one fifth of the layout height in onLayout. With a
     * height of 1000 px, moves beyond 200 px are ignored.
     */
    private int mOffsetMoveMax = -1;
    /**
     * Offset past which a release starts a refresh; set to the header height in onMeasure.
     */
    private int mOffsetToRefresh = -1;

    private int mMediumAnimationDuration;
    private int mHeaderHeight;

    /**
     * mFrom is the total distance the current animation must move the content, and mFromOffset is
     * how much of it has been applied so far.
     */
    private int mFrom;
    private int mFromOffset;
    private int mOriginalOffsetTop;

    private boolean mRefreshing = false;
    private boolean mNestedScrollInProgress;
    /**
     * True while the content is pulled beyond mOffsetToRefresh; on release it decides between
     * refreshing and returning to the top.
     */
    private boolean mCanRefreshing = false;

    /**
     * True while a settle animation runs. Touch handling, new nested scrolls and setRefreshing
     * calls are refused meanwhile.
     */
    private boolean mReturningToStart;
    private boolean mUsingCustomStart;

    private final NestedScrollingParentHelper mNestedScrollingParentHelper;
    private final NestedScrollingChildHelper mNestedScrollingChildHelper;

    private final int[] mParentScrollConsumed = new int[2];
    private final int[] mParentOffsetInWindow = new int[2];

    private Context mContext;

    /**
     * Used only as a frame clock on the content view. It never edits the Transformation, and
     * instead moves both children with offsetTopAndBottom.
     */
    private final Animation mAnimateToCorrectPosition = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Each frame moves a share of the remaining distance. With mFrom 100: at time 0.3 it
            // moves 30 (applied 30), and at 0.6 it moves 70 × 0.6 = 42 (applied 72). At time 1 the
            // whole remainder is applied, so the total equals mFrom.
            int offset = (int) ((mFrom - mFromOffset) * interpolatedTime);
            mFromOffset = mFromOffset + offset;
            setTargetOffsetTopAndBottom(offset, false);
        }
    };

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Touch slop is the minimum downward movement before a touch counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMediumAnimationDuration = getResources().getInteger(
                android.R.integer.config_mediumAnimTime);

        // Tells the view system that this ViewGroup draws, so it is not skipped in drawing.
        setWillNotDraw(false);
        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);

        mNestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        // Lets this layout pass nested scroll events on to its own nested scrolling parent.
        setNestedScrollingEnabled(true);
    }

    /**
     * 将所有的控制按照 targetOffsTop 的值移动到所偏移的 from
     */
    private void animateOffsetToCorrectPosition(int from, Animation.AnimationListener listener) {
        // from is a relative distance, not a target position: negative moves up, positive moves
        // down.
        mFrom = from;
        mFromOffset = 0;
        mReturningToStart = true;
        // Any earlier animation on the content is cleared first, so two settle animations never
        // drive the offsets at once.
        mTarget.clearAnimation();
        mAnimateToCorrectPosition.reset();
        mAnimateToCorrectPosition.setDuration(mMediumAnimationDuration);
        mAnimateToCorrectPosition.setInterpolator(new DecelerateInterpolator(
                DECELERATE_INTERPOLATION_FACTOR));
        mAnimateToCorrectPosition.setAnimationListener(listener);
        mTarget.startAnimation(mAnimateToCorrectPosition);
    }

    /**
     * Takes the child at index as the header when it already is a RefreshHeaderView; otherwise it
     * appends a new header. A header created this way is not inflated, so its child views are
     * never looked up.
     */
    private void ensureHeaderView(int index) {
        if (mHeaderView == null) {
            View view = getChildAt(index);
            if (view instanceof RefreshHeaderView) {
                mHeaderView = (RefreshHeaderView) view;
            } else {
                mHeaderView = new RefreshHeaderView(mContext);
                addView(mHeaderView);
            }
        }
    }

    /*
    确定 headerview 如果null，将 headview 赋顶部，然后将headerview 添加为子类，
    确定 content 如果null 将第一个不是headerview的 子view 付给 contentview
     */
    private void ensureTarget() {
        // Only a header at child 0 is taken from the existing children. Otherwise a new header is
        // appended at the end, and the loop skips it by identity. The content is the first other
        // child; with no other child mTarget stays null.
        if (mTarget == null) {
            int index = 0;
            if (mHeaderView == null) {
                View view = getChildAt(0);
                if (view instanceof RefreshHeaderView) {
                    mHeaderView = (RefreshHeaderView) view;
                    index ++;
                } else {
                    mHeaderView = new RefreshHeaderView(mContext);
                    addView(mHeaderView);
                }
            }
            for (int i = index; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (!view.equals(mHeaderView)) {
                    mTarget = view;
                    break;
                }
            }
        }
    }

    /**
     * Returns -1 when the pointer id is not in this event, and callers treat -1 as no position.
     */
    private float getMotionEventY(MotionEvent event, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(event, activePointerId);
        return index < 0 ? -1 : MotionEventCompat.getY(event, index);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        // When the tracked finger lifts, tracking moves to the first remaining pointer: index 1 if
        // the lifted one was index 0, else index 0.
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /*
    同时移动 targetview 和 headerView，并记录 targetview 的 top 值
     */
    private void setTargetOffsetTopAndBottom(int offset, boolean requiresUpdate) {
        // The header is shifted by the same amount, so it stays directly above the content.
        mTarget.offsetTopAndBottom(offset);
        mHeaderView.offsetTopAndBottom(offset);
        // The content's new top is saved so the next onLayout places both children at the dragged
        // position instead of snapping them back.
        layoutOffsetY = mTarget.getTop();
        mCurrentTargetOffsetTop = layoutOffsetY;
        if (requiresUpdate) {
            invalidate();
        }
    }

    /**
     * 将 content(top) 滑到 i
     */
    private void updateContentOffsetTop(int i, boolean requiresUpdate) {
        // i is an absolute top position; it is turned into a relative move from the current top.
        final int currentTop = mTarget.getTop();
        if (i <= 0) {
            i = 0;
        }
        // Positions beyond mOffsetMoveMax are dropped entirely: the content stays where it was and
        // the hint state is not updated.
        if (i <= mOffsetMoveMax) {
            setTargetOffsetTopAndBottom(i - currentTop, requiresUpdate);
        } else {
            return;
        }
        // The hint changes only when the threshold is crossed, because mCanRefreshing holds the
        // previous side. With a 120 px header, moving from 110 to 130 shows the release hint once,
        // and moving back to 100 restores the pull hint once.
        if (i > mOffsetToRefresh) {
            if (!mCanRefreshing && !mRefreshing && mHeaderView != null) {
                mHeaderView.showReleaseHint();
            }
            mCanRefreshing = true;
        } else {
            if (mCanRefreshing && !mRefreshing && mHeaderView != null) {
                mHeaderView.resetPullHint();
            }
            mCanRefreshing = false;
        }
    }

    /**
     * True when the content can still scroll toward its top. The layout then leaves the gesture to
     * the content.
     */
    public boolean canChildScrollUp() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Before Ice Cream Sandwich, a list counts as scrolled when its first visible item is
            // not position 0 or when the first child's top is above the list's top padding.
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(mTarget, -1) || mTarget.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mTarget, -1);
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mNestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mNestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mNestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public int getNestedScrollAxes() {
        return mNestedScrollingParentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mNestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mNestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMessageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ensureTarget();
        int action = MotionEventCompat.getActionMasked(event);

        /*
        按下时结束回弹状态
         */
        if (mReturningToStart && action == MotionEvent.ACTION_DOWN) {
            mReturningToStart = false;
        }
        /*
        is it enabled
        返回状态
        子 view 是否还能向上滚动
        是否刷新
         */
        if (!isEnabled() || mReturningToStart || canChildScrollUp() || mRefreshing || mNestedScrollInProgress) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                mInitialMotionY = event.getY();
                mCanRefreshing = false;
                mIsBeingDragged = false;
                float initialDownY = getMotionEventY(event, mActivePointerId);
                // -1 means the first pointer id was not found in the event.
                if (initialDownY == -1) {
                    return false;
                }
                mInitialDownY = initialDownY;
                break;

            case MotionEvent.ACTION_MOVE:
                /*
                if there is no active pointer id
                 */
                if (mActivePointerId == INVALID_POINTER) {
                    Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return false;
                }
                /*
                if the active pointer has no valid index
                 */
                final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                final float y = MotionEventCompat.getY(event, pointerIndex);

                /*
                下拉距离超过 touch slop 时开始拖动
                 */
                float yDiff = y - mInitialDownY;
                // Only a downward move larger than the slop takes the gesture; upward moves never
                // intercept.
                if (yDiff > mTouchSlop) {
                    mCanRefreshing = false;
                    mIsBeingDragged = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }

        // Returning true makes later events of this gesture go to onTouchEvent instead of the
        // content.
        return mIsBeingDragged;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Recomputed on each layout from the current measured height.
        mOffsetMoveMax = height * 2 / 10;
        ensureTarget();
        View contentView = mTarget;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        // The content fills the padded area, shifted down by layoutOffsetY.
        contentView.layout(childLeft, childTop + layoutOffsetY,
                childLeft + childWidth, childTop + childHeight + layoutOffsetY);
        if (mHeaderView != null) {
            // The header sits just above the content's top: with a 120 px header and layoutOffsetY
            // 120, it fills the first 120 px below the padding.
            mHeaderView.layout(childLeft, childTop - mHeaderHeight + layoutOffsetY,
                    childLeft + childWidth, childTop + layoutOffsetY);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mHeaderView != null) {
            // The header is measured with the parent's own specs, and its height becomes the
            // refresh threshold below.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
        mOffsetToRefresh = mHeaderHeight;
        // Measure the content
        mTarget.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    /*
    dy 大于0 且已有下拉距离时，先收回已下拉的距离
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Applies when the child scrolls up (dy > 0) while the layout is still pulled down. For
        // example, with mTotalUnconsumed 100 and dy 30, all 30 is consumed, 70 remains and the
        // content moves to 35.
        if (dy > 0 && mTotalUnconsumed > 0) {
            if (dy > mTotalUnconsumed) {
                consumed[1] = dy - (int) mTotalUnconsumed;
                mTotalUnconsumed = 0;
            } else {
                mTotalUnconsumed -= dy;
                consumed[1] = dy;
            }
            updateContentOffsetTop((int) (mTotalUnconsumed * DRAG_RATE), false);
        }

        if(mUsingCustomStart && dy > 0 && mTotalUnconsumed == 0 && Math.abs(dy - consumed[1]) > 0) {
        }

        final int[] parentConsumed = mParentScrollConsumed;
        // Whatever is left after this layout's share is offered to its own nested scrolling
        // parent, and that parent's consumption is added on top.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The outer parent gets the leftovers first; mParentOffsetInWindow[1] then holds how far
        // this view moved in the window, which is added to the unconsumed delta.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, mParentOffsetInWindow);

        final int dy = dyUnconsumed + mParentOffsetInWindow[1];
        // A negative leftover means the child hit its top while the finger kept moving down, so
        // that distance builds up the pull.
        if (dy < 0 && !canChildScrollUp()) {
            mTotalUnconsumed += Math.abs(dy);
            updateContentOffsetTop((int) (mTotalUnconsumed * DRAG_RATE), true);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // The nested scroll is mirrored to the outer parent on the vertical axis only, and the
        // pull count restarts from 0.
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
        mTotalUnconsumed = 0;
        // This flag makes both touch handlers return early, so a gesture is never handled by touch
        // and nested scroll at once.
        mNestedScrollInProgress = true;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return isEnabled() && !mReturningToStart && !mRefreshing
                && (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(View target) {
        mNestedScrollingParentHelper.onStopNestedScroll(target);
        mNestedScrollInProgress = false;
        // Only a nested scroll that actually pulled the layout ends with a settle. force makes it
        // animate even when the refreshing state does not change.
        if (mTotalUnconsumed > 0) {
            mTotalUnconsumed = 0;
            setRefreshing(mCanRefreshing, true /* notify */, true /* force */);
        }
        stopNestedScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        if (mReturningToStart && action == MotionEvent.ACTION_DOWN) {
            mReturningToStart = false;
        }

        // The same gates as in onInterceptTouchEvent; events that arrive directly, when no child
        // took the down event, are refused under the same conditions.
        if (!isEnabled() || mReturningToStart || canChildScrollUp() || mRefreshing || mNestedScrollInProgress) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                mIsBeingDragged = false;
                mCanRefreshing = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);

                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                final float y = MotionEventCompat.getY(event, pointerIndex);
                // The drag distance counts from the down position, not from where the slop was
                // passed, so the content jumps by half the slop when dragging starts.
                final int yDiff = (int) (y - mInitialMotionY);

                if (yDiff > mTouchSlop) {
                    if (mIsBeingDragged) {
                        // Once dragging, each move sets an absolute top of half the drag distance:
                        // a 240 px drag gives a top of 120.
                        updateContentOffsetTop((int) (yDiff * DRAG_RATE), false);
                    } else {
                        updateContentOffsetTop((int) (yDiff * DRAG_RATE), true);
                        mIsBeingDragged = true;
                        mCanRefreshing = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mReturningToStart) {
                    // On release the settle is forced: past the threshold it animates to the
                    // header height and may notify; otherwise it returns to the top.
                    setRefreshing(mCanRefreshing, true, true);
                }
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                return false;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(event);
                if (index < 0) {
                    Log.e(TAG, "Got ACTION_POINTER_DOWN event but have an invalid action index.");
                    return false;
                }
                // A newly pressed finger becomes the one that is tracked.
                mActivePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }
        // Consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Shows message in the header at once, then after delay milliseconds applies
     * setRefreshing(refreshing, false). A later call cancels the earlier one's pending step.
     */
    public void setMessage(final Boolean refreshing, String message, int delay) {
        if (mHeaderView == null) {
            ensureHeaderView(0);
        }
        mHeaderView.showMessage(message);
        // Clears every callback on this handler, including ones posted by earlier setMessage
        // calls.
        mMessageHandler.removeCallbacksAndMessages(null);
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(refreshing, false);
            }
        }, delay);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mNestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Changes state without calling the listener.
     */
    public void setRefreshing(Boolean refreshing) {
        setRefreshing(refreshing, false /* notify */);
    }

    public void setRefreshing(Boolean refreshing, boolean notify){
        // refreshing is compared after unboxing, so it must not be null. Nothing happens when the
        // state is unchanged.
        if (mRefreshing != refreshing) {
            // A silent stop resets the header text here, because the listener path is skipped.
            if(!refreshing && !notify){
                mHeaderView.showPullHint();
            }
            setRefreshing(refreshing, notify, false /* force */);
        }
    }

    public void setRefreshing(final Boolean refreshing, final boolean notify, final boolean force) {
        // Calls made while a settle animation runs are dropped, even when force is set.
        if ((force || mRefreshing != refreshing) && !mReturningToStart) {
            mRefreshing = refreshing;
            int endTarget = 0;
            if (mRefreshing) {
                // endTarget is the move still needed. For example, with the content top at 180 and
                // a 120 px header, refreshing gives -60 and stopping gives -180.
                endTarget = mHeaderHeight - mTarget.getTop();
            } else {
                endTarget = -mTarget.getTop();
            }
            mReturningToStart = true;
            animateOffsetToCorrectPosition(endTarget, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mReturningToStart = false;

                    // 刷新时保持显示 header view
                    if ((mRefreshing)) {
                        // After the animation, layoutOffsetY is pinned to the final resting
                        // position so the next layout keeps it. mRefreshing is read here, at the
                        // animation's end.
                        layoutOffsetY = mHeaderHeight;
                        requestLayout();
                    } else {
                        layoutOffsetY = 0;
                        requestLayout();
                    }
                    // The listener is only called for a notifying settle that ends past the
                    // threshold with a listener set. The header shows its refreshing state just
                    // before the call.
                    if (notify && mCanRefreshing) {
                        if (mListener != null) {
                            mHeaderView.showRefreshing();
                            mListener.onRefresh();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Starts a nested scroll with this layout's own parent.
        return mNestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mNestedScrollingChildHelper.stopNestedScroll();
    }
}

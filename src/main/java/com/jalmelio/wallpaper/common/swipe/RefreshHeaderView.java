/*
 * A pull-to-refresh header that shows one of four states, driven by RefreshLayout. The states are:
 * a pull hint with a still arrow, a release hint with the arrow rotating, a refreshing state with
 * a progress bar, or a free message with both icons hidden. onFinishInflate looks up the three
 * child views by id, loads the rotation animation and starts in the pull state. Every state method
 * uses those fields, so they only work on a header built from a layout that supplies those ids.
 */
package com.jalmelio.wallpaper.common.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;

public class RefreshHeaderView extends LinearLayout {
    /**
     * Texts for the pull, release and refreshing states, picked by the matching show methods.
     */
    private String pullText = "下拉刷新";
    private String releaseText = "松开刷新";
    private String refreshingText = "正在刷新";

    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView statusText;
    private RotateAnimation rotateAnimation;

    private Context context;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public void showPullHint() {
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(pullText);
    }

    /**
     * Hides both the arrow and the progress bar so only the message text remains. Any exception
     * from these view calls is swallowed.
     */
    public void showMessage(String message) {
        try {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusText.setText(message);
        } catch (Exception e) {
        }
    }

    /**
     * Same as showPullHint, but it also stops a running arrow rotation left over from the release
     * hint.
     */
    public void resetPullHint() {
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(pullText);
    }

    /**
     * The animation is cleared before it is started, so each new entry into the release state
     * plays the rotation from its start.
     */
    public void showReleaseHint() {
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(releaseText);
        arrowImage.clearAnimation();
        arrowImage.startAnimation(rotateAnimation);
    }

    /**
     * Clears the arrow animation before hiding the arrow, so no rotation keeps running on a view
     * that is gone.
     */
    public void showRefreshing() {
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(refreshingText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrowImage = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        // The cast assumes the animation resource's root is a rotate element. The linear
        // interpolator set next replaces any interpolator defined in that resource.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.tm_common_refresh_rotating_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        showPullHint();
    }
}

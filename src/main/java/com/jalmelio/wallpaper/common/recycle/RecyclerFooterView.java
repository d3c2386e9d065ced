/*
 * Shows the footer row's progress bar and status text in one of two states: loading (onInit shows
 * the spinner and the default text) or message (onMessage hides the spinner and shows the caller's
 * text). The children are looked up in onFinishInflate, so the view must be inflated from a layout
 * that contains progressBar and statusText before either state method is called.
 */
package com.jalmelio.wallpaper.common.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.util.Logger;

/**
 * 加载动画
 */
public class RecyclerFooterView extends LinearLayout {
    private String TAG = RecyclerFooterView.class.getName();

    private ProgressBar mProgressBar;
    private TextView mStatusText;
    private String mTextInit = "加载中...";

    public RecyclerFooterView(Context context) {
        this(context, null);
    }

    public RecyclerFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mProgressBar = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);

        // The view starts in the loading state as soon as inflation finishes.
        onInit();
    }

    public void onInit() {
        Logger.logDebug(TAG, "onInit()");

        mProgressBar.setVisibility(View.VISIBLE);
        mStatusText.setText(mTextInit);
    }

    public void onMessage(String message) {
        mProgressBar.setVisibility(View.GONE);
        mStatusText.setText(message);
    }
}

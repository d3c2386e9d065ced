package com.prisanex.generalrefreshview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a paged list. It is idle after a page has arrived (showEnd), busy while a page
 * loads (showLoading), and after a failure it shows the message and waits for a tap (showRetry).
 * Only the idle state lets the adapter ask for the next page.
 */
public class LoadMoreView extends LinearLayout {

    private static final int STATE_END = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_RETRY = 2;

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private int mState = STATE_END;
    private OnRetryClickListener mRetryListener;

    public LoadMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context);
        mTextView = new TextView(context);
        mTextView.setPadding(padding, 0, 0, 0);
        addView(mProgressBar, new LayoutParams(padding * 2, padding * 2));
        addView(mTextView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_RETRY && mRetryListener != null) {
                    mRetryListener.onRetryClick();
                }
            }
        });
        showEnd();
    }

    public boolean canLoadMore() {
        return mState == STATE_END;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mRetryListener = listener;
    }

    public void showLoading() {
        mState = STATE_LOADING;
        mProgressBar.setVisibility(VISIBLE);
        mTextView.setText("加载中...");
    }

    public void showEnd() {
        mState = STATE_END;
        mProgressBar.setVisibility(GONE);
        mTextView.setText("");
    }

    public void showRetry(String message) {
        mState = STATE_RETRY;
        mProgressBar.setVisibility(GONE);
        mTextView.setText(message == null || message.length() == 0 ? "加载失败，点击重试" : message);
    }
}

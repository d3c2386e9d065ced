/*
 * Switches a panel between a loading state, which shows only the progress bar, and an error state,
 * which shows an image and a message. In the error state a tap reports event 0 to the parent set
 * by setOnChildViewListener, which must be set before that tap. The child views come from
 * onFinishInflate, so both states need inflation first.
 */
package com.jalmelio.wallpaper.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.contract.ComponentView;

public class NetErrAndLoadView extends LinearLayout implements ComponentView.Child {
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private TextView mTextView;
    private ComponentView.Parent mParentView;


    public NetErrAndLoadView(Context context) {
        this(context, null);
    }

    public NetErrAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);
    }

    public void onErrorMessage(String message) {
        mProgressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mTextView.setText(message);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentView.onEvent(0);
                // Removing the listener lets each error message send at most one retry event; the
                // next onErrorMessage arms it again.
                setOnClickListener(null);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgressBar = findViewById(R.id.progressBar);
        mTextView = findViewById(R.id.textView);
        mImageView = findViewById(R.id.imageView);
    }

    @Override
    public void setOnChildViewListener(ComponentView.Parent parentView) {
        mParentView = parentView;
    }

    @Override
    public void onParentEvent(int what) {

    }
}

/*
 * Panel that shows either a spinner or a fixed retry text, and after an error turns a tap into one
 * event code for its listener. Its progressBar and textView children are looked up in
 * onFinishInflate, so the show methods need a layout that contains both and has finished
 * inflating.
 */
package com.prisanex.generalrefreshview.load;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisanex.generalrefreshview.R;

public class NetErrorAndLoadView extends LinearLayout implements LoadView {

    public TextView textView;
    private ProgressBar progressBar;

    private LoadContracts.EventListener childViewListener;


    public NetErrorAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
    }

    @Override
    public void showError(final String message) {
        Log.i(TAG, "event=======kk====11=message===");
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);

        // The message is never displayed; the text is fixed, and the message only chooses which
        // code a tap sends.
        textView.setText("点击刷新一下吧，记得反馈哦!");
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "event=======kk=====message===");
                // "noload" sends 0, which in the fragments restarts the loading state; any other
                // message, null included, sends 3 for a retry.
                if (message != null && message.equals("noload")) {
                    if (childViewListener != null) {
                        childViewListener.onEvent(0);//页面初始化
                    }
                } else {
                    if (childViewListener != null) {
                        Log.i(TAG, "event============message===");
                        childViewListener.onEvent(3);//重试
                    }
                }
                Log.i(TAG, "event============message==kkk=");
                // The click listener removes itself, so repeated taps send a single code until
                // showError runs again.
                NetErrorAndLoadView.this.setOnClickListener(null);
            }
        });
    }


    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        Log.i(TAG, "event=======kk====00=message===");
        setVisibility(GONE);
    }

    public TextView getTextView() {
        return textView;
    }

    private static final String TAG = "mytest";

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
    }


    @Override
    public void setOnChildViewListener(LoadContracts.EventListener listener) {
        this.childViewListener = listener;
    }
}

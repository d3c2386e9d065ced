/*
 * Shows the loading and error states of a search as a LoadView. showLoading displays only the
 * progress bar, while showError hides it and shows the text and the no-data view together. show
 * and hide toggle the whole layout. The child views are looked up in onFinishInflate, so the state
 * methods need inflation to have finished, because the fields are null until then.
 */
package com.jalmelio.wallpaper.part.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.prisanex.generalrefreshview.load.LoadContracts;
import com.prisanex.generalrefreshview.load.LoadView;

public class SearchErrorView extends RelativeLayout implements View.OnClickListener,LoadView {

    private ProgressBar progressBar;
    private View emptyView;
    private TextView textView;

    public SearchErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registering even an empty listener makes the layout clickable, so taps on it are
        // consumed instead of reaching views behind it.
        setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.search_no_data);
        textView = findViewById(R.id.text_view);
    }


    @Override
    public void setOnChildViewListener(LoadContracts.EventListener eventListener) {

    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    @Override
    public void showError(String errorMessage) {
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        emptyView.setVisibility(VISIBLE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

}

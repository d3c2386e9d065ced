/*
 * Shows the page whose URL is stored under "white_list_url" in a WebView with JavaScript, zoom,
 * overview mode and app cache enabled. The toolbar has an empty title, and its navigation button
 * closes the screen. ProgressClient hides the loading view once loading progress reaches 85.
 */
package com.jalmelio.wallpaper.setting.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.common.display.AppPrefs;

public class WhiteListActivity extends BaseActivity {
    private WebView webView;
    private View loadingView, errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new ProgressClient());
        // Loads whatever string is stored under white_list_url; SettingActivity hides the entry
        // row when that value is empty.
        webView.loadUrl(AppPrefs.getInstance(this).getString("white_list_url"));
    }

    class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.v("ygl", "progress == " + newProgress);
            // Hiding at 85 rather than 100 lets the page show before loading fully ends; later
            // progress calls set GONE again with no further effect.
            if (newProgress >= 85) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}

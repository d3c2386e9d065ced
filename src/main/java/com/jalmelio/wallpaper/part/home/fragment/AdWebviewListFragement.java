/*
 * Shows a web page inside a pull-to-refresh fragment. newInstance stores the URL under "menu_url",
 * onCreate reads it, and onCreateView loads it into the WebView. A WebViewClient shows the
 * progress bar while a page loads and hides it when loading ends, and a WebChromeClient feeds it
 * progress and turns JavaScript alerts into native dialogs. A refresh reloads whatever page is
 * currently shown.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.util.Logger;
import com.prisanex.generalrefreshview.load.RefreshFragment;

public class AdWebviewListFragement extends RefreshFragment {

    private WebView mainView;
    private String mTargetUrl;
    private boolean isNoinit = false;

    /**
     * Storing the URL in the arguments lets onCreate read it back, also after the fragment is
     * recreated.
     */
    public static AdWebviewListFragement newInstance(String url) {
        Bundle mBundle = new Bundle();
        mBundle.putString("menu_url", url);
        AdWebviewListFragement fragment = new AdWebviewListFragement();
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on arguments set by newInstance.
        mTargetUrl = getArguments().getString("menu_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getInflateView(R.layout.webview_tag, inflater, container);
        mainView = view.findViewById(R.id.webView);
        // Both client callbacks below use progressBar, so it has to be found before page events
        // arrive.
        progressBar = view.findViewById(R.id.progressbar);

        if (mainView != null) {
            if (mTargetUrl != null) {
                // A WebView holds only one WebViewClient, so this one is replaced by webViewClient
                // at the setWebViewClient call below.
                mainView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // 重新加载新的url
                        mainView.loadUrl(url);
                        return true;
                    }
                });
                // Loading starts before the clients below are attached, and page events are
                // delivered later on the main thread.
                mainView.loadUrl(mTargetUrl);
            }

            mainView.setWebChromeClient(webChromeClient);
            mainView.setWebViewClient(webViewClient);

            //WebSettings属性设置
            WebSettings webSettings = mainView.getSettings();
            // JavaScript is needed for pages that call alert(), which webChromeClient shows as
            // dialogs, and the cache is off so each load and reload fetches fresh content.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }
        return view;
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写网页加载
            // This defers to the default, which returns false, so the WebView itself loads the new
            // URL in place.
            return super.shouldOverrideUrlLoading(view, url);
        }

    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.logInfo("ansen", "网页标题:" + title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The page's alert message is shown in a dialog that cannot be cancelled and has a
            // single 确定 button.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
            localBuilder.setMessage(message).setPositiveButton("确定", null);
            localBuilder.setCancelable(false);
            localBuilder.create().show();
            // Confirming at once lets the page's script continue without waiting for the button,
            // and returning true tells the WebView the alert was handled, so it shows no dialog of
            // its own.
            result.confirm();
            return true;
        }

    };
    private ProgressBar progressBar;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // reload() repeats the current page, not mTargetUrl, so after navigating away a refresh
        // reloads the page the user is on.
        mainView.reload();
        if (!isNoinit)
            isNoinit = true;
    }
}

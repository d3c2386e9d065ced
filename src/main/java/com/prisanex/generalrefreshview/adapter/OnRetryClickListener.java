package com.prisanex.generalrefreshview.adapter;

/**
 * Called when the load-more row is tapped after a failed page.
 */
public interface OnRetryClickListener {
    void onRetryClick();
}

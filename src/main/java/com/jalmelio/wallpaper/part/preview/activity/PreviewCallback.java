/*
 * Callback through which a preview host reports numbered events with a progress value, and its
 * closing.
 */
package com.jalmelio.wallpaper.part.preview.activity;

public abstract interface PreviewCallback {
    public abstract void onPreviewEvent(int event, float progress);

    public abstract void onPreviewClosed();
}

/*
 * Status panel contract: spinner, error display, visibility, and a listener for its events.
 */
package com.prisanex.generalrefreshview.load;

public interface LoadView {
    void showLoading();

    void showError(String message);

    void show();

    void hide();

    void setOnChildViewListener(LoadContracts.EventListener listener);
}

/*
 * Accepts batches and drops them, for callers that need an EventHandler with no effect.
 */
package com.jalmelio.sdk.statistics.handler.impl;

import com.jalmelio.sdk.statistics.EventBatch;
import com.jalmelio.sdk.statistics.handler.EventHandler;

/**
 * Do nothing.
 */
public class NoopHandler implements EventHandler {

    @Override
    public void handle(EventBatch batch) {
    }

}

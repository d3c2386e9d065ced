package com.jalmelio.sdk.statistics.handler;

import com.jalmelio.sdk.statistics.EventBatch;

/**
 * Decide what to do with the incoming batch records.
 */
public interface EventHandler {

    void handle(EventBatch batch);

}

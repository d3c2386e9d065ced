/*
 * Stores each batch it is given by calling the batch's insertRecords. It does no filtering or
 * reporting of its own.
 */
package com.jalmelio.sdk.statistics.handler.impl;

import com.jalmelio.sdk.statistics.EventBatch;
import com.jalmelio.sdk.statistics.handler.EventHandler;

/**
 * Cache batch records.
 */
public class CacheHandler implements EventHandler {

    @Override
    public void handle(EventBatch batch) {
        batch.insertRecords();
    }

}

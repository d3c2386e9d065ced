/*
 * Builds a new EventHandler on each call. The no-op handler ignores batches, and the cache handler
 * stores them through EventBatch.insertRecords.
 */
package com.jalmelio.sdk.statistics.handler;

import com.jalmelio.sdk.statistics.handler.impl.CacheHandler;
import com.jalmelio.sdk.statistics.handler.impl.NoopHandler;

public class HandlerFactory {

    public EventHandler createNoopHandler() {
        return new NoopHandler();
    }

    public EventHandler createCacheHandler() {
        return new CacheHandler();
    }

}

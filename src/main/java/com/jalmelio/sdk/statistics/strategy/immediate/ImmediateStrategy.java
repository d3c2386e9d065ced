package com.jalmelio.sdk.statistics.strategy.immediate;

import com.jalmelio.sdk.statistics.EventBatch;
import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.strategy.ReportStrategy;

/**
 * Report immediately. On failure the records are cached and the network receiver is registered.
 */
public class ImmediateStrategy extends ReportStrategy {

    @Override
    public void onAdd(EventBatch batch) {
        sendAll(batch);
    }

    @Override
    public boolean sendAll(EventBatch batch) {
        // Report all records. Cache the records if failed.
        return reportData(batch);
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    protected void onSuccess(EventBatch batch) {
    }

    @Override
    protected void onFailure(EventBatch batch) {
        batch.markForOffline();
        batch.insertRecords();
        new NetworkCheckingReceiver().register();
    }
}

package com.jalmelio.sdk.statistics.strategy.offline;

import com.jalmelio.sdk.statistics.EventBatch;
import com.jalmelio.sdk.statistics.strategy.ReportStrategy;

/**
 * In this strategy, do nothing when onAdd called, but report the queued records when sendAll is called.
 */
public class OfflineStrategy extends ReportStrategy {

    @Override
    public void onAdd(EventBatch batch) {
    }

    @Override
    public boolean sendAll(EventBatch batch) {
        // Delay reports; stop at the first failure.
        while (batch.reloadIfDue()) {
            if (!reportData(batch)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected void onSuccess(EventBatch batch) {
        batch.deleteRecords();
    }

    @Override
    protected void onFailure(EventBatch batch) {
    }
}

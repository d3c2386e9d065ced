package com.jalmelio.sdk.statistics.strategy.timed;

import com.jalmelio.sdk.statistics.EventBatch;

/**
 * Reports the queued records without updating the last report time.
 *
 * This strategy is used between 00:00 and 01:00.
 */
public class MidnightStrategy extends TimedStrategy {

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onAdd(EventBatch batch) {
    }

    @Override
    public boolean sendAll(EventBatch batch) {
        // Reload cached records and report them; stop at the first failure.
        while (batch.reloadIfDue()) {
            if (!reportData(batch)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean shouldReport(EventBatch batch) {
        return true;
    }

}

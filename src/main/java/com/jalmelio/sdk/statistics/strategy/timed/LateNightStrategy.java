package com.jalmelio.sdk.statistics.strategy.timed;

import com.jalmelio.sdk.statistics.EventBatch;

/**
 * Reports the queued records without updating the last report time.
 *
 * This strategy is used between 23:00 and 24:00.
 */
public class LateNightStrategy extends TimedStrategy {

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

package com.jalmelio.sdk.statistics.strategy.timed;

import com.jalmelio.sdk.statistics.Config;
import com.jalmelio.sdk.statistics.EventBatch;
import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.strategy.ReportStrategy;

/**
 * Caches the incoming records and reports them once enough are cached or the delay interval has passed.
 *
 * This strategy is used between 01:00 and 23:00.
 */
public class TimedStrategy extends ReportStrategy {

    private static long lastReportTime;

    @Override
    public void onAdd(EventBatch batch) {
        sendAll(batch);
    }

    @Override
    public boolean sendAll(EventBatch batch) {
        // Reload cached records and report them; stop at the first failure.
        while (batch.reloadIfDue()) {
            if (!reportData(batch)) {
                return false;
            }
        }
        lastReportTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean shouldReport(EventBatch batch) {
        return batch.countRecords(getType()) != 0 &&
            (batch.countRecords(getType()) >= Config.getMaxCacheCount() ||
            (System.currentTimeMillis() - lastReportTime) >= Config.getDelayInterval());
    }

    @Override
    protected void onSuccess(EventBatch batch) {
        batch.deleteRecords();
    }

    @Override
    protected void onFailure(EventBatch batch) {
        batch.markForOffline();
        batch.updateTypes();
        new NetworkCheckingReceiver().register();
    }
}

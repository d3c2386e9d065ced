package com.jalmelio.sdk.statistics.strategy;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.EventBatch;
import com.jalmelio.sdk.statistics.EventPacket;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.network.ApiClient;
import com.jalmelio.sdk.statistics.network.StatisticsApi;
import com.jalmelio.sdk.statistics.storage.StatisticsDao;

/**
 * Report data abstraction. Multiple strategies for different conditions.
 */
public abstract class ReportStrategy {

    /**
     * Report a batch of events.
     *
     * @param batch input batch.
     */
    public abstract void onAdd(EventBatch batch);

    /**
     * Report all batches.
     *
     * @param batch All batches
     * @return Flag if job is done.
     */
    public abstract boolean sendAll(EventBatch batch);

    /**
     * Type of the strategy.
     *
     * @return strategy type.
     */
    public abstract int getType();

    /**
     * Check if should report.
     *
     * @return <code>true</code> if should flush.
     */
    public boolean shouldReport(EventBatch batch) {
        return true;
    }

    /**
     * Report data.
     *
     * @param batch batch to report.
     * @return <code>true</code> if data reported successful.
     */
    public final boolean reportData(EventBatch batch) {

        new Logger().info("reportData() type: " + getType());

        // Check events.
        if (batch.getEvents().isEmpty()) {
            return false;
        }

        // 1. Transform byte array
        EventPacket inbound = new EventPacket(batch);
        byte[] body = inbound.toBytes();

        // 2. Upload data
        AppInfo appInfo = new AppInfo();
        boolean success = false;

        try {
            success = ApiClient.getInstance().getRetrofit().create(StatisticsApi.class)
                .upload(appInfo.getAppId(), appInfo.getKey(), "1", "astrology", "event",
                    appInfo.getVersionName(), appInfo.getChild(), body).execute().isSuccessful();
        } catch (Exception e) {
            new Logger().error("ReportStrategy.reportData()", e);
        }

        // 3. Check result
        if (success) {
            onSuccess(batch);
        } else {
            onFailure(batch);
        }

        new Logger().info("reportData() result: " + success);
        new Logger().info("reportData() cache count: " + new StatisticsDao().countByType(0));
        new Logger().info("reportData() delay count: " + new StatisticsDao().countByType(2));
        new Logger().info("reportData() offline count: " + new StatisticsDao().countByType(1));

        return success;
    }

    protected abstract void onSuccess(EventBatch batch);

    protected abstract void onFailure(EventBatch batch);
}

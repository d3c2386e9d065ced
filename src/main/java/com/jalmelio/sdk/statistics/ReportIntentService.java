/*
 * Handles intents one at a time on IntentService's worker thread. Only the delay-report action,
 * and only while uploads are enabled, runs the midnight strategy's sendAll on a batch that starts
 * with no events and carries the strategy's type.
 */
package com.jalmelio.sdk.statistics;

import android.app.IntentService;
import android.content.Intent;

import com.jalmelio.sdk.statistics.strategy.ReportStrategy;
import com.jalmelio.sdk.statistics.strategy.StrategyFactory;

/**
 * Started hourly by DelayDataScheduler's night alarm: reports the delayed records.
 */
public class ReportIntentService extends IntentService {

    public ReportIntentService() {
        super("ReportIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action is ignored.
        if (intent == null || !"statistics_action_report_delay".equals(intent.getAction())
                || !Config.isUploadEnabled()) {
            return;
        }
        ReportStrategy strategy = new StrategyFactory().createMidnightStrategy();
        strategy.sendAll(new EventBatch(strategy.getType()));
    }
}

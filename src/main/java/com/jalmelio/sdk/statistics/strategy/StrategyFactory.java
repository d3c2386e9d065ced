/*
 * Builds a new ReportStrategy on each call. createTimeAwareStrategy picks the strategy by local
 * hour of day, while the other methods always return one fixed kind. Creating fresh instances
 * loses no timing, because TimedStrategy and its subclasses keep the last report time in one
 * static field.
 */
package com.jalmelio.sdk.statistics.strategy;

import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.strategy.immediate.ImmediateStrategy;
import com.jalmelio.sdk.statistics.strategy.timed.LateNightStrategy;
import com.jalmelio.sdk.statistics.strategy.timed.MidnightStrategy;
import com.jalmelio.sdk.statistics.strategy.timed.TimedStrategy;
import com.jalmelio.sdk.statistics.strategy.offline.OfflineStrategy;

import java.util.Calendar;

public class StrategyFactory {

    public ReportStrategy createImmediateStrategy() {
        return new ImmediateStrategy();
    }
    
    public ReportStrategy createTimeAwareStrategy() {
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone. Hour 0 gives MidnightStrategy,
        // hour 23 gives LateNightStrategy, and hours 1 to 22 give TimedStrategy. For example,
        // 00:45 is hour 0 (midnight) and 14:30 is hour 14 (timed).
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        new Logger().info("createCacheReportStrategy() hour: " + hour);

        if (hour < 1) { // Between 24:00 and 01:00.
            return new MidnightStrategy();
        } else if (hour >= 23) { // Between 23:00 and 24:00.
            return new LateNightStrategy();
        } else { // Between 01:00 and 23:00.
            return new TimedStrategy();
        }
    }
    
    public ReportStrategy createTimedStrategy() {
        return new TimedStrategy();
    }
    
    public ReportStrategy createMidnightStrategy() {
        return new MidnightStrategy();
    }
    
    public ReportStrategy createOfflineStrategy() {
        return new OfflineStrategy();
    }
}

/*
 * Runs a nightly report window with AlarmManager. scheduleDelayDataPolling sets two daily alarms
 * that deliver start and stop actions back to this IntentService at the next 1:00 and the next
 * 7:00. onHandleIntent sends the start action to startDelayDataPolling, which sets an hourly alarm
 * that delivers the report action to ReportIntentService. It sends the stop action to
 * stopDelayDataPolling, which cancels that alarm. The start and stop paths share the static
 * pendingIntent, so a stop can cancel the alarm that a start made.
 */
package com.jalmelio.sdk.statistics.scheduler.delay;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.jalmelio.sdk.statistics.Config;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.ReportIntentService;

import java.util.Calendar;

/**
 * 调用系统接口，设置定时任务，每晚上凌晨定时向服务器发送数据
 */
public class DelayDataScheduler extends IntentService {

    /**
     * Holds the hourly report PendingIntent between a start and the matching stop; it is null
     * before any start in this process and after a stop.
     */
    private static PendingIntent pendingIntent;

    public DelayDataScheduler() {
        super("DelayDataScheduler");
    }

	/**
	 * 距离下一个指定整点的毫秒数
	 */
	private long getNextSpecificHourMillis(int hour) {
		// Finds the time until hour:00:00 by copying the current time, zeroing minutes and smaller
		// units, and moving a day ahead if that moment has passed. At 23:30 with hour 1, today's
		// 1:00 is earlier, so tomorrow's 1:00 is used and 5,400,000 ms (90 minutes) is returned.
		// At 00:20 it returns 2,400,000 ms, and an exact match returns 0.
		Calendar calendarNow = Calendar.getInstance();
		Calendar calendarFixed = (Calendar) calendarNow.clone();
		calendarFixed.set(Calendar.HOUR_OF_DAY, hour);
		calendarFixed.set(Calendar.MINUTE, 0);
		calendarFixed.set(Calendar.SECOND, 0);
		calendarFixed.set(Calendar.MILLISECOND, 0);

		if(calendarFixed.before(calendarNow))
			calendarFixed.add(Calendar.DAY_OF_MONTH, 1);

		new Logger().info("getNextSpecificHourMillis() hour: " + hour + "\t millis: " + calendarFixed.getTimeInMillis());

		return calendarFixed.getTimeInMillis() - calendarNow.getTimeInMillis();
	}

    private void startDelayDataPolling() {
        final String LOG_TAG = "startDelayDataPolling()";
		new Logger().info(LOG_TAG);

        Intent intentService = new Intent(Config.getContext(), ReportIntentService.class);
        intentService.setAction("statistics_action_report_delay");

        try {
            // Kept in the static field so stopDelayDataPolling can cancel this exact alarm.
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for this
            // action, so a repeated start replaces the hourly alarm instead of adding a second
            // one.
            pendingIntent = PendingIntent.getService(Config.getContext(), 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Config.getContext().getSystemService(Context.ALARM_SERVICE);
            // The first trigger is the current elapsed time, so a report is requested as soon as
            // polling starts and then about once an hour.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                am.setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,   // 以开机后经过的时间计时，触发时唤醒设备
                        SystemClock.elapsedRealtime(),            // 启动alarm的时间，这里用当前时间
                        AlarmManager.INTERVAL_HOUR,                         // 间隔一小时
                        pendingIntent);
            else
                am.setRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,   // 以开机后经过的时间计时，触发时唤醒设备
                        SystemClock.elapsedRealtime(),            // 启动alarm的时间，这里用当前时间
                        AlarmManager.INTERVAL_HOUR,                         // 间隔一小时
                        pendingIntent);
        } catch (Exception ex) {
			new Logger().error("DelayDataScheduler." + LOG_TAG, ex);
        }
    }

    private void stopDelayDataPolling() {
        final String LOG_TAG = "stopDelayDataPolling()";
		new Logger().info(LOG_TAG);

        try {
            if (pendingIntent == null) {
                // The process may have died since the start: an equal PendingIntent cancels the same alarm.
                Intent intentService = new Intent(Config.getContext(), ReportIntentService.class);
                intentService.setAction("statistics_action_report_delay");
                pendingIntent = PendingIntent.getService(Config.getContext(), 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager am = (AlarmManager) Config.getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        } catch (Exception ex) {
			new Logger().error("DelayDataScheduler." + LOG_TAG, ex);
        }

        // Cleared even when cancel failed, so the next stop rebuilds an equal PendingIntent
        // instead of reusing this one.
        pendingIntent = null;
    }

    private void scheduleStartDelayDataPolling() {
        final String LOG_TAG = "scheduleStartDelayDataPolling()";
		new Logger().info(LOG_TAG);

        // The start and stop alarms share request code 0 but differ in action, so Android treats
        // their PendingIntents as distinct and neither replaces the other.
        Intent intentService = new Intent(Config.getContext(), DelayDataScheduler.class);
        intentService.setAction("statistics_action_start_delay_polling");

        try {
            PendingIntent pendingIntent = PendingIntent.getService(Config.getContext(), 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Config.getContext().getSystemService(Context.ALARM_SERVICE);
			// The wall-clock gap to the next 1:00 is added to elapsedRealtime because
			// ELAPSED_REALTIME_WAKEUP alarms count from boot.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				am.setInexactRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,       // 以开机后经过的时间计时，触发时唤醒设备
						SystemClock.elapsedRealtime() + getNextSpecificHourMillis(1),          // 首次触发时间：下一个凌晨1点
						AlarmManager.INTERVAL_DAY,                    // 间隔一天
						pendingIntent);
			else
				am.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,       // 以开机后经过的时间计时，触发时唤醒设备
						SystemClock.elapsedRealtime() + getNextSpecificHourMillis(1),          // 首次触发时间：下一个凌晨1点
						AlarmManager.INTERVAL_DAY,                    // 间隔一天
						pendingIntent);

            /**
             * 如果此时处于 任务时间范围内，则立即开启轮询
             */
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

			new Logger().info(LOG_TAG + " current hour: " + currentHour);

            // Covers hours 1 through 6 inclusive: if scheduling happens inside the window, polling
            // starts now instead of waiting for the next night's alarm; outside it, nothing starts
            // until the alarm fires.
            if(1 <= currentHour && currentHour <= 6)
                startDelayDataPolling();
        } catch (Exception ex) {
			new Logger().error("DelayDataScheduler." + LOG_TAG, ex);
        }
    }

    private void scheduleStopDelayDataPolling() {
        final String LOG_TAG = "scheduleStopDelayDataPolling()";
		new Logger().info(LOG_TAG);

        Intent intentService = new Intent(Config.getContext(), DelayDataScheduler.class);
        intentService.setAction("statistics_action_stop_delay_polling");

        try {
            // Uses the same daily pattern as the start alarm, aimed at the next 7:00, so each
            // night's polling is cancelled six hours after it begins.
            PendingIntent pendingIntent = PendingIntent.getService(Config.getContext(), 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Config.getContext().getSystemService(Context.ALARM_SERVICE);
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				am.setInexactRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,       // 以开机后经过的时间计时，触发时唤醒设备
						SystemClock.elapsedRealtime() + getNextSpecificHourMillis(7),          // 首次触发时间：下一个早上7点
						AlarmManager.INTERVAL_DAY,                    // 间隔一天
						pendingIntent);
			else
				am.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,       // 以开机后经过的时间计时，触发时唤醒设备
						SystemClock.elapsedRealtime() + getNextSpecificHourMillis(7),          // 首次触发时间：下一个早上7点
						AlarmManager.INTERVAL_DAY,                    // 间隔一天
						pendingIntent);
        } catch (Exception ex) {
			new Logger().error("DelayDataScheduler." + LOG_TAG, ex);
        }
    }

    /**
     * 每天凌晨1点开始轮询，每隔一小时上报数据给server，早上7点停止轮询。
     */
    public void scheduleDelayDataPolling() {
        final String LOG_TAG = "scheduleDelayDataPolling()";
		new Logger().info(LOG_TAG);

        // Calling this again reuses the same two PendingIntents through FLAG_UPDATE_CURRENT, so
        // the alarms are replaced rather than doubled.
        scheduleStartDelayDataPolling();
        scheduleStopDelayDataPolling();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(null == intent)
            return;

        // Actions other than the two handled here are ignored.
        switch (intent.getAction()) {
            case "statistics_action_start_delay_polling":
                startDelayDataPolling();
                break;
            case "statistics_action_stop_delay_polling":
                stopDelayDataPolling();
                break;
            default:
        }
    }
}

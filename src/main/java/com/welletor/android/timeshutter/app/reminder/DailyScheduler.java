package com.welletor.android.timeshutter.app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Scheduler for the periodic rescheduling of alarms.
 */
public class DailyScheduler extends WakefulBroadcastReceiver {
    private static final String TAG = DailyScheduler.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions are handled. Any other broadcast is ignored, so these strings
        // must match the actions set by the senders.
        if ("com.welletor.android.timeshutter.app.action.action_schedule_all_reminders".equals(intent.getAction())) {
            SchedulingService.requestScheduleAll(context);
        } else if ("com.welletor.android.timeshutter.app.action.action_schedule_immediate_reminder_debug"
                .equals(intent.getAction())) {
            SchedulingService.requestImmediateDebugReminder(context);
        }
    }

    /**
     * Schedules the twice-daily rescheduling of all reminder alarms.
     * */
    public static void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DailyScheduler.class);
        intent.setAction("com.welletor.android.timeshutter.app.action.action_schedule_all_reminders");
        // With a fixed request code and flags, every call gets back the same PendingIntent, so
        // the alarm below replaces the earlier one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                Integer.MIN_VALUE, intent, PendingIntent.FLAG_IMMUTABLE);

        // The first run is immediate, then about every 12 hours; the inexact timing lets the
        // system batch it.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
    }

}

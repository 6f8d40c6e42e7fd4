/*
 * Schedules, reschedules and cancels each album's reminder alarm, and fires a debug reminder on
 * request. Callers use the four static request methods, each of which sends an action intent to
 * this service; onHandleIntent then handles them one by one on the IntentService worker thread.
 * Each scheduled alarm is a one-shot alarm for the album's next occurrence. It broadcasts to
 * NotificationReceiver with the album attached, so later occurrences are only set when scheduling
 * runs again, for example through the schedule-all action. Alarm PendingIntents are keyed by the
 * album id cast to int, which lets schedule and cancel reach the same alarm.
 */
package com.welletor.android.timeshutter.app.reminder;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.ical.compat.jodatime.DateTimeIterator;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.local.LocalContentDao;

import java.text.ParseException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * An {@link android.app.IntentService} subclass that schedules and cancels album reminder
 * alarms. Helper methods are provided for the supported actions.
 */
public class SchedulingService extends IntentService {
    private static final String TAG = SchedulingService.class.getSimpleName();

    /**
     * Fetched at the start of every onHandleIntent call and read by scheduleReminder, so
     * scheduleReminder must only run from inside that method.
     */
    private AlarmManager alarmManager;

    /**
     * Requests on all album reminders to be scheduled.
     * */
    public static void requestScheduleAll(Context context) {
        Intent intent = new Intent(context, SchedulingService.class);
        intent.setAction("com.welletor.android.timeshutter.app.action.action_schedule_all_reminders");
        // A wake lock is held from here until completeWakefulIntent at the end of onHandleIntent,
        // so the device stays awake while every album is scheduled.
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    /**
     * Request an immediate reminder fired.
     * */
    public static void requestImmediateDebugReminder(Context context) {
        Intent intent = new Intent(context, SchedulingService.class);
        intent.setAction("com.welletor.android.timeshutter.app.action.action_schedule_immediate_reminder_debug");
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    /**
     * Requests on a new reminder to be scheduled.
     * */
    public static void requestScheduleReminder(Context context, Album album) {
        Intent intent = new Intent(context, SchedulingService.class);
        intent.setAction("com.welletor.android.timeshutter.app.action.action_schedule_reminder");
        intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
        // Unlike the two wakeful requests, this starts the service without a wake lock.
        context.startService(intent);
    }

    /**
     * Requests on a reminder of certain album to be cancelled.
     * */
    public static void requestCancelReminder(Context context, Album album) {
        Intent intent = new Intent(context, SchedulingService.class);
        intent.setAction("com.welletor.android.timeshutter.app.action.action_cancel_reminder");
        intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
        context.startService(intent);
    }

    public SchedulingService() {
        super("AlarmSchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped without any work.
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if ("com.welletor.android.timeshutter.app.action.action_schedule_all_reminders".equals(action)) {
            // Each reminded album is rescheduled in turn. Because scheduleReminder cancels the old
            // alarm first, repeated schedule-all runs do not stack duplicate alarms.
            List<Album> albums = LocalContentDao.getRemindedAlbums(this);
            for (Album album : albums) {
                scheduleReminder(album);
            }
        } else if ("com.welletor.android.timeshutter.app.action.action_schedule_reminder".equals(action)) {
            Album album = intent.getParcelableExtra("com.welletor.android.timeshutter.extra.album");
            scheduleReminder(album);
        } else if ("com.welletor.android.timeshutter.app.action.action_cancel_reminder".equals(action)) {
            Album album = intent.getParcelableExtra("com.welletor.android.timeshutter.extra.album");

            // The notification is cleared under the same id that NotificationReceiver posted it
            // with.
            int notificationId = (int) album.albumId;
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);

            // This intent matches the one built in scheduleReminder because PendingIntent matching
            // compares the component and request code but not extras or these flags, so cancel
            // removes that album's alarm.
            Intent alarmIntent = new Intent(this, NotificationReceiver.class);
            alarmIntent.putExtra("com.welletor.android.timeshutter.extra.album", album);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    (int) album.albumId, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        } else if ("com.welletor.android.timeshutter.app.action.action_schedule_immediate_reminder_debug"
                .equals(action)) {
            List<Album> albums = LocalContentDao.getRemindedAlbums(this);
            // With no reminded albums there is nothing to show, so the wake lock is released
            // before the early return.
            if (albums.isEmpty()) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent debugIntent = new Intent(this, NotificationReceiver.class);
            debugIntent.putExtra("com.welletor.android.timeshutter.extra.album", albums.get(0));
            // The fixed request code 0 makes repeated debug requests reuse one PendingIntent, and
            // the cancel just below clears any pending debug alarm so that only the new one
            // stands.
            PendingIntent debugReminderIntent = PendingIntent.getBroadcast(
                    this, /* requestCode */ 0,
                    debugIntent, /* flags */ PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(debugReminderIntent);
            // A trigger time of now fires the first reminded album's notification at once.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(), debugReminderIntent);
            // End of debug block
        }
        // Releases the wake lock of a wakeful start; a plain start holds none.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Replaces the album's alarm with a one-shot alarm at its next occurrence at or after now, or
     * only cancels it when reminderOn is false. The rule string is a recurrence rule without its
     * RRULE: prefix, and reminderTime is the epoch-millisecond start of the series.
     */
    private void scheduleReminder(Album album) {
        long reminderTime = album.reminderTime;
        String reminder_rrule = album.reminderRrule;

        // Set default to daily
        if (TextUtils.isEmpty(reminder_rrule)) {
            // Every day at reminderTime, with no end.
            reminder_rrule = "FREQ=DAILY;WKST=SU";
        }

        // The album, rule and time go along as extras, and FLAG_UPDATE_CURRENT below writes them
        // into any existing PendingIntent for this album.
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
        intent.putExtra("com.welletor.android.timeshutter.extra.reminder_rrule", reminder_rrule);
        intent.putExtra("com.welletor.android.timeshutter.extra.reminder_time", reminderTime);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                (int) album.albumId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelling first means a reminder that was turned off ends here, and a rescheduled one
        // leaves no earlier alarm behind.
        alarmManager.cancel(pendingIntent);

        if (album.reminderOn) {
            DateTime start = new DateTime(reminderTime);

            try {
                // The iterator parses a full content line, so the prefix is added; the daily
                // default becomes RRULE:FREQ=DAILY;WKST=SU.
                String rrule = "RRULE:" + reminder_rrule;
                // Occurrences are computed in the device's default zone as of the moment this
                // runs.
                DateTimeZone tz = DateTimeZone.getDefault();
                DateTimeIterator recur = DateTimeIteratorFactory.createDateTimeIterator(rrule, start, tz, true);
                // Skip occurrences that are already in the past
                recur.advanceTo(new DateTime(System.currentTimeMillis()));

                // Example: with reminderTime at 08:00 on an earlier day, a daily rule and now at
                // 10:00, advanceTo skips everything before 10:00 and next() gives 08:00 tomorrow.
                // A rule whose UNTIL or COUNT has run out leaves hasNext false, so no alarm is
                // set.
                if (recur.hasNext()) {
                    DateTime next = recur.next();
                    alarmManager.set(AlarmManager.RTC_WAKEUP, next.getMillis(), pendingIntent);
                }
            } catch (ParseException e) {
                // A rule that fails to parse leaves the album with no alarm, because the old one
                // was already cancelled.
                com.c.a.d.a(e);
            }
        }
    }

}

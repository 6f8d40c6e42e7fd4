/*
 * Robolectric tests for album reminders: scheduling and firing an alarm that posts a notification
 * opening the camera, cancelling it, a rename reaching the pending alarm, and DailyScheduler
 * re-arming every album's next reminder plus a debug reminder sent by broadcast. Albums go
 * straight into the content provider, each with uid equal to its title. Reminder alarms are looked
 * up by NotificationReceiver with the album id as request code. only also checks that the single
 * match holds an immutable PendingIntent. Service work is flushed with TestAlbums.runServices
 * after each request.
 */
package com.welletor.android.timeshutter.app.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.welletor.android.timeshutter.Screens;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.android.timeshutter.app.AlbumSettingsActivity;
import com.welletor.android.timeshutter.app.BaseAlbumActivity;
import com.welletor.android.timeshutter.app.capture.CameraActivity;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private long now;

    @Before
    public void setUp() {
        app = TestAlbums.setUpPhone();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Truncated to whole seconds, so every time built from it has no millisecond part.
        now = System.currentTimeMillis() / 1000 * 1000;
    }

    @Test
    public void reminderPostsNotificationOpeningCameraUntilCancelled() throws Exception {
        Album album = album("a", true, now + 3600000L, "FREQ=DAILY;WKST=SU", 1);
        SchedulingService.requestScheduleReminder(app, album);
        TestAlbums.runServices();
        // A reminder still in the future is armed for exactly its stored time.
        ScheduledAlarm alarm = only(reminders(album.albumId));
        assertEquals(now + 3600000L, alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id is the album id cast to int.
        Notification notification = notifications.getNotification((int) album.albumId);
        assertEquals(app.getString(R.string.reminder_notification_text, "a"), notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent holds a stack of intents; the last one opens the camera with the
        // album's uid as an extra.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent camera = stack[stack.length - 1];
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(album.uid, camera.getStringExtra("com.welletor.android.timeshutter.extra.album_uid"));
        // Following that intent opens a camera screen that does not finish itself.
        Activity screen = Screens.follow(camera);
        assertTrue(screen instanceof CameraActivity);
        assertFalse(screen.isFinishing());

        // Cancelling removes both the alarm and the posted notification.
        SchedulingService.requestCancelReminder(app, album);
        TestAlbums.runServices();
        assertTrue(reminders(album.albumId).isEmpty());
        assertNull(notifications.getNotification((int) album.albumId));
    }

    @Test
    public void renamedAlbumsPendingAlarmNamesTheNewTitle() throws Exception {
        Album album = album("a", true, now + 3600000L, "FREQ=DAILY;WKST=SU", 1);
        SchedulingService.requestScheduleReminder(app, album);
        TestAlbums.runServices();
        // The screen gets its own copy of the album, as a parcelled extra would be.
        Activity settings = Robolectric.buildActivity(AlbumSettingsActivity.class, new Intent(app, AlbumSettingsActivity.class)
                .putExtra(BaseAlbumActivity.EXTRA_ALBUM, LocalContentDao.getAlbumByUid(app, "a"))).setup().get();
        ((EditText) settings.findViewById(R.id.album_title_exit_text)).setText("b");
        // Done is found in the action bar's custom view, and the services its save starts are
        // flushed next.
        TestAlbums.click(settings.getActionBar().getCustomView().findViewById(R.id.action_done));
        TestAlbums.runServices();

        // The album still has exactly one alarm, and firing it shows the new title.
        alarms.fireAlarm(only(reminders(album.albumId)));
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) album.albumId);
        assertEquals(app.getString(R.string.reminder_notification_text, "b"), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void dailySchedulerReschedulesEveryReminderAndTheDebugOne() throws Exception {
        // The reminder was three days and an hour ago; three days on is still an hour ago, so the
        // next one is four days on, 23 hours ahead.
        Album daily = album("daily", true, now - 3 * 86400000L - 3600000L, "FREQ=DAILY;WKST=SU", 3);
        long hourAgo = now - 3600000L;
        // The rule repeats on the weekdays two and four days after the hour-ago time, so the next
        // occurrence is two days on.
        Album weekly = album("weekly", true, hourAgo, "FREQ=WEEKLY;WKST=SU;BYDAY=" + day(hourAgo, 2) + "," + day(hourAgo, 4), 2);
        Album unruled = album("unruled", true, hourAgo, null, 1);
        // The reminder is switched off, so this album must get no alarm.
        Album off = album("off", false, now + 3600000L, "FREQ=DAILY;WKST=SU", 4);

        // One DailyScheduler alarm with request code Integer.MIN_VALUE must already exist:
        // RTC_WAKEUP, repeating every half day.
        ScheduledAlarm twiceDaily = only(TestAlbums.alarmsFor(DailyScheduler.class, Integer.MIN_VALUE));
        assertEquals(AlarmManager.RTC_WAKEUP, twiceDaily.type);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, twiceDaily.interval);
        alarms.fireAlarm(twiceDaily);
        ShadowLooper.idleMainLooper();
        TestAlbums.runServices();

        // plusDays adds calendar days, so a daylight-saving change keeps the expected clock time.
        assertEquals(plusDays(daily.reminderTime, 4), only(reminders(daily.albumId)).triggerAtTime);
        assertEquals(plusDays(weekly.reminderTime, 2), only(reminders(weekly.albumId)).triggerAtTime);
        // No stored rule: daily, so the next day's occurrence.
        assertEquals(plusDays(unruled.reminderTime, 1), only(reminders(unruled.albumId)).triggerAtTime);
        assertTrue(reminders(off.albumId).isEmpty());

        // The debug action sent to DailyScheduler arms one alarm under request code 0.
        app.sendBroadcast(new Intent("com.welletor.android.timeshutter.app.action.action_schedule_immediate_reminder_debug")
                .setClass(app, DailyScheduler.class));
        ShadowLooper.idleMainLooper();
        TestAlbums.runServices();
        ScheduledAlarm debug = only(reminders(0));
        // Due between the start of the test and now, so it fires at once.
        assertTrue(debug.triggerAtTime >= now && debug.triggerAtTime <= System.currentTimeMillis());
        Album first = shadowOf(debug.operation).getSavedIntent().getParcelableExtra("com.welletor.android.timeshutter.extra.album");
        // The debug alarm carries the daily album.
        assertEquals(daily.uid, first.uid);
    }

    private Album album(String title, boolean reminderOn, long reminderTime, String rrule, long created) {
        Album album = new Album();
        album.uid = title;
        album.title = title;
        album.reminderOn = reminderOn;
        album.reminderTime = reminderTime;
        album.reminderRrule = rrule;
        album.dateCreated = created;
        // Inserted through the content resolver; the object is never given an albumId, so the copy
        // re-read by uid carries the stored one that the alarm lookups use.
        app.getContentResolver().insert(AlbumContract.CONTENT_URI, LocalContentDao.toContentValues(album));
        return LocalContentDao.getAlbumByUid(app, title);
    }

    private static String day(long time, int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(plusDays(time, daysAhead));
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes the two-letter rule codes starting
        // at SU.
        return new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"}[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static long plusDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    private List<ScheduledAlarm> reminders(long albumId) {
        // Request codes are the album id cast to int; the debug reminder uses 0.
        return TestAlbums.alarmsFor(NotificationReceiver.class, (int) albumId);
    }

    private static ScheduledAlarm only(List<ScheduledAlarm> alarms) {
        assertEquals(1, alarms.size());
        // Checks that the PendingIntent was built immutable.
        assertTrue(shadowOf(alarms.get(0).operation).isImmutable());
        return alarms.get(0);
    }
}

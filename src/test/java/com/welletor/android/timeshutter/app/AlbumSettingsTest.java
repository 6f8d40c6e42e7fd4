/*
 * Drives AlbumSettingsActivity through its dialogs and its Done button. It checks the album row
 * written to the provider and the reminder alarm scheduled afterwards. Each test gets a freshly
 * set up phone. Alarms exist only after TestAlbums.runServices runs the queued SchedulingService
 * intents, so every alarm check comes after it. Three cases are covered: a new album with a weekly
 * reminder, an edit that clears the title and turns the reminder off, and Done on a full disk.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.welletor.android.timeshutter.Phone;
import com.welletor.android.timeshutter.Screens;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.android.timeshutter.app.reminder.NotificationReceiver;
import com.welletor.android.timeshutter.app.reminder.SchedulingService;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestAlbums.setUpPhone();
    }

    @Test
    public void newAlbumIsSavedAndRemindedOnItsWeeklyRule() throws Exception {
        Activity list = Screens.follow(new Intent(app, AlbumCollectionActivity.class));
        Activity settings = TestAlbums.openMenuItem(list, R.id.album_collection_menu_new_album);
        ((EditText) settings.findViewById(R.id.album_title_exit_text)).setText("Garden");
        ((EditText) settings.findViewById(R.id.album_notes_edit_text)).setText("South bed");

        // The time picker is set to 7:30 and confirmed, and the expected alarm below is built from
        // that time.
        TestAlbums.click(settings.findViewById(R.id.action_set_start_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        ok(time);

        // Derived from DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday. On a Monday
        // (2) it gives 3; on a Saturday (7) it gives 8 % 7 = 1.
        int otherDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7;
        TestAlbums.click(settings.findViewById(R.id.action_set_recurrence));
        // Each getLatestAlertDialog call returns the dialog then on top. The first OK opens a
        // second dialog, and item otherDay is picked in that second dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(otherDay);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        done(settings);

        Album album = onlyAlbum();
        assertEquals("Garden", album.title);
        assertEquals("South bed", album.notes);
        assertTrue(album.reminderOn);
        assertTrue(album.reminderRrule.startsWith("FREQ=WEEKLY;"));
        assertTrue(settings.isFinishing());

        // Saving only queues a SchedulingService intent; running it is what schedules the alarm.
        TestAlbums.runServices();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The expected trigger is 7:30 today if that is still ahead, otherwise two days later.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 2);
        }
        assertEquals(next.getTimeInMillis(), alarmAt(album));
    }

    @Test
    public void editWithEmptyTitleAndReminderOffKeepsNoAlarm() throws Exception {
        // The row is inserted straight through the provider, and the reminder is due one hour from
        // now.
        Album album = new Album();
        album.uid = "u1";
        album.title = "Old";
        album.reminderOn = true;
        album.reminderTime = System.currentTimeMillis() + 3600000L;
        app.getContentResolver().insert(AlbumContract.CONTENT_URI, LocalContentDao.toContentValues(album));
        // The album is read back to get the albumId the provider assigned.
        album = onlyAlbum();
        SchedulingService.requestScheduleReminder(app, album);
        TestAlbums.runServices();
        // The alarm is expected at the reminder time cut to whole seconds: 1234567 ms gives
        // 1234000 ms.
        assertEquals(album.reminderTime / 1000 * 1000, alarmAt(album));

        Intent open = new Intent(app, PhotoGridActivity.class).putExtra(BaseAlbumActivity.EXTRA_ALBUM, album);
        Activity grid = Screens.follow(open);
        Activity settings = TestAlbums.openMenuItem(grid, R.id.photo_grid_menu_edit_album);
        ((EditText) settings.findViewById(R.id.album_title_exit_text)).setText("");
        // The click toggles the reminder, which was on, to off.
        settings.findViewById(R.id.reminder_switch).performClick();
        done(settings);

        Album saved = onlyAlbum();
        // An empty title is saved as the untitled-album name.
        assertEquals(app.getString(R.string.untiled_album_name), saved.title);
        assertFalse(saved.reminderOn);
        // The same id, together with onlyAlbum's one-row check, shows the row was updated, not
        // duplicated.
        assertEquals(album.albumId, saved.albumId);
        TestAlbums.runServices();
        // Once the services have run, no alarm is left for the album.
        assertEquals(-1, alarmAt(album));
    }

    @Test
    public void doneOnFullDiskSavesNothing() throws Exception {
        // The activity is started without an album extra, so Done would create a new album.
        Activity settings = Robolectric.buildActivity(AlbumSettingsActivity.class,
                new Intent(app, AlbumSettingsActivity.class)).setup().get();
        // Space runs out only after the screen is set up, so only the save sees a full disk.
        Phone.setFreeSpace(app, 0);
        done(settings);
        assertFalse(settings.isFinishing());
        assertNull(onlyAlbum());
        // With nothing saved, no scheduling service is started either.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void ok(AlertDialog dialog) {
        // TestAlbums.click also runs the main looper, so whatever the button opens or saves is
        // done before the next step.
        TestAlbums.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void done(Activity settings) {
        // Done is part of the action bar's custom view, not the activity's content.
        TestAlbums.click(settings.getActionBar().getCustomView().findViewById(R.id.action_done));
    }

    private Album onlyAlbum() {
        try (Cursor cursor = app.getContentResolver().query(AlbumContract.CONTENT_URI, null, null, null, null)) {
            // A second row fails the test, and an empty table gives null.
            assertTrue(cursor.getCount() <= 1);
            return cursor.moveToFirst() ? LocalContentDao.albumFromCursor(cursor) : null;
        }
    }

    /** Trigger time of the album's only reminder alarm, or -1 without one. */
    private static long alarmAt(Album album) {
        List<ScheduledAlarm> alarms = TestAlbums.alarmsFor(NotificationReceiver.class, (int) album.albumId);
        // A duplicate alarm for the album fails the test.
        assertTrue(alarms.size() <= 1);
        return alarms.isEmpty() ? -1 : alarms.get(0).triggerAtTime;
    }
}

/*
 * Lets the user create a new album or edit an existing one: its title, its notes and a reminder
 * with an on/off switch, a time of day and a recurrence rule. The edited album is returned as the
 * activity result. onCreate fills the form from three sources: the album in the intent extra,
 * defaults when there is no album, or the saved bundle after recreation. The startTime and
 * recurrenceRule fields are shared state: the two picker dialogs change them, and the done action
 * copies them into the album. On done, a new album is inserted through the content resolver, while
 * an existing album has its reminder cancelled and is saved through ContentManager. In both cases
 * a reminder is then scheduled when the switch is on.
 */
package com.welletor.android.timeshutter.app;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.android.calendar.EventRecurrenceFormatter;
import com.android.calendar.recurrencepicker.RecurrencePickerDialog;
import com.android.calendarcommon2.EventRecurrence;
import com.android.datetimepicker.time.TimePickerDialog;
import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.app.reminder.SchedulingService;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.ContentManager;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.android.timeshutter.model.TemplateMode;
import com.welletor.icv.android.ourtimes.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlbumSettingsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public static final String TAG = AlbumSettingsActivity.class.getSimpleName();

    private EditText titleEdit;

    private EditText notesEdit;

    private Switch reminderSwitch;

    Button startTimeButton;

    private Button recurrenceButton;

    private View startTimeContainer;

    private View repeatContainer;

    /**
     * Null while a new album is being created; the done action then builds and inserts one and
     * keeps it here.
     */
    private Album album;

    /**
     * Holds both the date and the time of the reminder; the time picker changes only the hour,
     * minute and second, so the date part stays as loaded.
     */
    Time startTime = new Time();

    /**
     * Recurrence rule string passed to the recurrence picker and formatter; null means the
     * reminder does not repeat.
     */
    String recurrenceRule;

    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_settings);

        titleEdit = (EditText) findViewById(R.id.album_title_exit_text);
        notesEdit = (EditText) findViewById(R.id.album_notes_edit_text);
        reminderSwitch = (Switch) findViewById(R.id.reminder_switch);
        startTimeButton = (Button) findViewById(R.id.action_set_start_time);
        recurrenceButton = (Button) findViewById(R.id.action_set_recurrence);
        repeatContainer = findViewById(R.id.repeat_container);
        startTimeContainer = findViewById(R.id.start_time_container);

        reminderSwitch.setOnCheckedChangeListener(this);
        startTimeButton.setOnClickListener(this);
        recurrenceButton.setOnClickListener(this);

        // A missing extra leaves album null, which puts the screen in create mode.
        album = getIntent().getParcelableExtra("com.welletor.android.timeshutter.extra.album");

        // Setup custom action bar
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME |
                        ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        View abView = LayoutInflater.from(this).inflate(R.layout.edit_album_custom_actionbar,
                new LinearLayout(this), false);
        abView.findViewById(R.id.action_cancel).setOnClickListener(this);
        abView.findViewById(R.id.action_done).setOnClickListener(this);
        getActionBar().setCustomView(abView);

        // Only on first creation are the text fields and switch set here; after recreation only
        // startTime and recurrenceRule are read back, and the views keep their own restored state.
        if (savedInstanceState == null) {
            if (album != null) {
                startTime.set(album.reminderTime);
                recurrenceRule = album.reminderRrule;

                titleEdit.setText(album.title);
                notesEdit.setText(album.notes);

                // The containers get their alpha without animation first, so if setChecked then
                // fires onCheckedChanged the alpha already matches and no animation starts.
                setFieldsEnabled(album.reminderOn, false);
                reminderSwitch.setChecked(album.reminderOn);
            } else {
                startTime.set(System.currentTimeMillis());
                // Default for new albums: repeat daily, with the week starting on Sunday.
                recurrenceRule = "FREQ=DAILY;WKST=SU";

                titleEdit.setText("");
                notesEdit.setText("");

                setFieldsEnabled(true, false);
                reminderSwitch.setChecked(true);
            }
        } else {
            startTime.set(savedInstanceState.getLong("start_time"));
            recurrenceRule = savedInstanceState.getString("rrule");
        }

        updateRecurrenceText();
        // The button label is formatted from startTime's millisecond value in the default locale's
        // short time style.
        startTimeButton.setText(timeFormat.format(new Date(startTime.toMillis(false))));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the time as milliseconds and the rule are saved; onCreate rebuilds startTime from
        // the long with Time.set.
        outState.putLong("start_time", startTime.toMillis(false));
        outState.putString("rrule", recurrenceRule);

        if (album != null) {
            outState.putParcelable("com.welletor.android.timeshutter.extra.album", album);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.action_done:
                // When space is short, the warning dialog is shown and nothing is saved or
                // returned; the screen stays open.
                if (!FileUtils.hasEnoughSpace()) {
                    DiskSpaceWarningDialog.newInstance().show(getFragmentManager(),
                            "DiskSpaceWarningDialog");
                    break;
                }

                String title = titleEdit.getText().toString();
                // An empty title falls back to the localized default album name.
                if (TextUtils.isEmpty(title)) {
                    title = getResources().getString(R.string.untiled_album_name);
                }

                if (album == null) {
                    album = new Album();
                    album.uid = ShutterUtils.generateUuidString();
                    album.title = title;
                    album.notes = notesEdit.getText().toString();
                    album.dateCreated = System.currentTimeMillis();
                    album.aspectRatio = 1.0f;
                    album.templateMode = TemplateMode.FIRST;
                    album.templateUid = null;
                    album.reminderOn = reminderSwitch.isChecked();
                    album.reminderTime = startTime.toMillis(false);
                    album.reminderRrule = recurrenceRule;
                    album.dateTrashed = -1L;

                    // The album ID comes from the URI that the insert returns; if the insert
                    // returns null, albumId is left unset.
                    Uri uri = ContentManager.getInstance().localStore.context.getContentResolver().insert(
                            AlbumContract.CONTENT_URI, LocalContentDao.toContentValues(album));
                    if (uri != null) {
                        album.albumId = ContentUris.parseId(uri);
                    }
                    MediaFiles.albumFilesExist(album);

                } else {
                    album.reminderOn = reminderSwitch.isChecked();
                    album.reminderTime = startTime.toMillis(false);
                    album.reminderRrule = recurrenceRule;
                    album.title = title;
                    album.notes = notesEdit.getText().toString();
                    album.dateTrashed = -1L;

                    // Any existing reminder is cancelled before saving, and it is scheduled again
                    // below only when the switch is on. Changing the time therefore replaces the
                    // old reminder, and turning the switch off leaves none.
                    SchedulingService.requestCancelReminder(this, album);
                    ContentManager.getInstance().addAlbum(album);
                }
                if (album.reminderOn) {
                    SchedulingService.requestScheduleReminder(this, album);
                }

                // The caller receives the saved album, including its new ID, under the same extra
                // key that was used to pass it in.
                Intent intent = new Intent();
                intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
                setResult(RESULT_OK, intent);
                finish();

                break;

            case R.id.action_set_start_time:
                // The picker opens at the current reminder hour and minute, in 24-hour mode when
                // the system setting asks for it.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public final void onTimeSet(int hour, int minute) {
                                // Picking 7:30 sets hour 7, minute 30 and second 0 on the same
                                // date; normalize then recomputes the other Time fields before the
                                // label is refreshed.
                                startTime.hour = hour;
                                startTime.minute = minute;
                                startTime.second = 0;
                                startTime.normalize(false);
                                startTimeButton.setText(timeFormat.format(new Date(startTime.toMillis(false))));
                            }
                        },
                        startTime.hour,
                        startTime.minute,
                        android.text.format.DateFormat.is24HourFormat(this));
                // Pending fragment transactions are run before the isAdded check, so that check
                // sees the current fragment state.
                getFragmentManager().executePendingTransactions();
                if (!timePickerDialog.isAdded()) {
                    timePickerDialog.show(getFragmentManager(), "timePickerDialogFragment");
                }
                break;

            case R.id.action_set_recurrence:
                Bundle args = new Bundle();
                // A null rule (no repeat) still opens the picker at the daily default.
                String rrule = (recurrenceRule == null) ? "FREQ=DAILY;WKST=SU" : recurrenceRule;
                args.putString("bundle_event_rrule", rrule);
                args.putLong("bundle_event_start_time", startTime.toMillis(false));
                // The picker gets the reminder's start time and the device's default time zone
                // with the rule.
                args.putString("bundle_event_time_zone", TimeZone.getDefault().getID());
                FragmentManager fm = getFragmentManager();
                // Any picker already shown under this tag is dismissed, so only one recurrence
                // dialog is open at a time.
                RecurrencePickerDialog dialog =
                        (RecurrencePickerDialog) fm.findFragmentByTag("recurrencePickerDialogFragment");
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new RecurrencePickerDialog();
                dialog.setArguments(args);
                dialog.setOnRecurrenceSetListener(new RecurrencePickerDialog.OnRecurrenceSetListener() {
                    @Override
                    public final void onRecurrenceSet(String rrule) {
                        // The chosen rule is stored first; updateRecurrenceText may then reset it
                        // to null if the rule cannot be formatted.
                        recurrenceRule = rrule;
                        updateRecurrenceText();
                    }
                });
                dialog.show(fm, "recurrencePickerDialogFragment");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // User toggles fade the time and repeat rows in or out instead of switching them
        // instantly.
        setFieldsEnabled(isChecked, true);
    }

    /**
     * Parses recurrenceRule with startTime as its start date and writes the readable text to the
     * button. If the formatter returns null, the label reads "does not repeat" and recurrenceRule
     * is cleared, so the done action saves null. An empty or null rule shows the same label.
     */
    final void updateRecurrenceText() {
        String text = null;
        Resources r = getResources();
        if (!TextUtils.isEmpty(recurrenceRule)) {
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(recurrenceRule);
            recurrence.startDate = startTime;
            text = EventRecurrenceFormatter.getRepeatString(this, getResources(), recurrence);

            if (text == null) {
                text = r.getString(R.string.does_not_repeat);
                recurrenceRule = null;
            }
        } else {
            text = r.getString(R.string.does_not_repeat);
        }
        recurrenceButton.setText(text);
    }

    /**
     * Enables or disables both picker buttons. It sets the start-time and repeat rows to alpha 1
     * or 0; alpha 0 hides them but they still take up layout space. With animation, each row fades
     * over 200 ms, and a row already at the target alpha is skipped.
     */
    private void setFieldsEnabled(boolean enabled, boolean animated) {
        startTimeButton.setEnabled(enabled);
        recurrenceButton.setEnabled(enabled);
        float alpha = enabled ? 1.0f : 0.0f;
        if (animated) {
            if (alpha != repeatContainer.getAlpha()) {
                repeatContainer.animate().alpha(alpha).setDuration(200);
            }
            if (alpha != startTimeContainer.getAlpha()) {
                startTimeContainer.animate().alpha(alpha).setDuration(200);
            }
        } else {
            repeatContainer.setAlpha(alpha);
            startTimeContainer.setAlpha(alpha);
        }
    }
}

// Small working replacement for the calendar's RecurrencePickerDialog (com.android.calendar.recurrencepicker), written from its callers; the UI is built in code.
package com.android.calendar.recurrencepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;

import com.android.calendarcommon2.EventRecurrence;
import com.welletor.icv.android.ourtimes.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Picks no repeat, daily, weekly or monthly; weekly goes on to a choice of weekdays. Reads the
 * current rule, start time and time zone from the arguments and hands the new rule to
 * its {@link OnRecurrenceSetListener}.
 */
public class RecurrencePickerDialog extends DialogFragment {
    /** Rule per frequency choice; weekly gets its BYDAY appended. */
    private static final String[] RULES = {null, "FREQ=DAILY;WKST=SU", "FREQ=WEEKLY;WKST=SU",
            "FREQ=MONTHLY;WKST=SU"};
    private static final int WEEKLY = 2;

    private OnRecurrenceSetListener listener;

    int choice;
    /** Checked weekdays, Sunday first. */
    final boolean[] days = new boolean[7];
    private int startDay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Time start = new Time(args.getString("bundle_event_time_zone"));
        start.set(args.getLong("bundle_event_start_time"));
        startDay = start.weekDay;
        String rrule = args.getString("bundle_event_rrule");
        EventRecurrence rule = new EventRecurrence();
        choice = 0;
        if (rrule != null) {
            rule.parse(rrule);
            // Any other frequency, YEARLY included, opens as no repeat; the calendar's picker also
            // offers yearly.
            choice = Arrays.asList("DAILY", "WEEKLY", "MONTHLY").indexOf(rule.freq) + 1;
        }
        Arrays.fill(days, false);
        for (String day : rule.byDay) {
            int index = Arrays.asList(EventRecurrence.DAYS).indexOf(day);
            if (index >= 0) {
                days[index] = true;
            }
        }
        if (rule.byDay.isEmpty()) {
            days[startDay] = true;
        }
        String[] frequencies = {getString(R.string.does_not_repeat), "Daily", "Weekly", "Monthly"};
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(frequencies, choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = which;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (choice == WEEKLY) {
                            pickDays();
                        } else {
                            // Only the frequency is written, so an old INTERVAL, COUNT or UNTIL is
                            // lost; the calendar's picker keeps and edits them.
                            deliver(RULES[choice]);
                        }
                    }
                })
                .create();
    }

    /** Second step of a weekly rule; no day checked means the start's weekday. */
    void pickDays() {
        String[] names = Arrays.copyOfRange(DateFormatSymbols.getInstance().getWeekdays(), 1, 8);
        new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(names, days, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        days[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder byDay = new StringBuilder();
                        for (int i = 0; i < 7; i++) {
                            if (days[i]) {
                                byDay.append(byDay.length() > 0 ? "," : "")
                                        .append(EventRecurrence.DAYS[i]);
                            }
                        }
                        if (byDay.length() == 0) {
                            byDay.append(EventRecurrence.DAYS[startDay]);
                        }
                        deliver(RULES[WEEKLY] + ";BYDAY=" + byDay);
                    }
                })
                .show();
    }

    public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
        this.listener = listener;
    }

    void deliver(String rrule) {
        if (listener != null) {
            listener.onRecurrenceSet(rrule);
        }
    }

    /**
     * Receives the rule picked: an RRULE body, or null for no repeat.
     */
    public interface OnRecurrenceSetListener {

        void onRecurrenceSet(String rrule);
    }
}

// Small working replacement for the calendar's EventRecurrence (com.android.calendarcommon2), written from its callers; parses an RRULE body.
package com.android.calendarcommon2;

import android.text.format.Time;

import java.util.ArrayList;

/**
 * A recurrence rule parsed from its RRULE body, such as {@code FREQ=WEEKLY;WKST=SU;BYDAY=MO,TH}.
 * WKST and BYMONTHDAY are read and not kept; parts this class does not know set {@link #other}.
 */
public class EventRecurrence {
    /** Weekday codes, indexed like {@link Time#weekDay} (Sunday 0). */
    public static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /** Start of the event, set by the caller. */
    public Time startDate;
    public String freq;
    public int interval = 1;
    public int count;
    public String until;
    /** BYDAY entries as written, e.g. "MO" or "1TU". */
    public final ArrayList<String> byDay = new ArrayList<String>();
    /** The rule had parts not listed above. */
    public boolean other;

    public void parse(String rule) {
        freq = null;
        interval = 1;
        count = 0;
        until = null;
        byDay.clear();
        other = false;
        for (String part : rule.split(";")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            if (key.equals("FREQ")) {
                freq = value;
            } else if (key.equals("INTERVAL")) {
                // A non-numeric INTERVAL or COUNT throws NumberFormatException here, where the
                // calendar's parser throws InvalidFormatException.
                interval = Integer.parseInt(value);
            } else if (key.equals("COUNT")) {
                count = Integer.parseInt(value);
            } else if (key.equals("UNTIL")) {
                until = value;
            } else if (key.equals("BYDAY")) {
                for (String day : value.split(",")) {
                    byDay.add(day);
                }
            } else if (!key.equals("WKST") && !key.equals("BYMONTHDAY")) {
                other = true;
            }
        }
    }
}

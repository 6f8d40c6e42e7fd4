// Small working replacement for the calendar's EventRecurrenceFormatter (com.android.calendar), written from its callers.
package com.android.calendar;

import android.content.Context;
import android.content.res.Resources;

import com.android.calendarcommon2.EventRecurrence;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Puts a recurrence rule in words.
 */
public final class EventRecurrenceFormatter {

    private EventRecurrenceFormatter() {
    }

    /**
     * "Daily", "Weekly on Monday, Thursday" (a weekly rule without days uses the start's weekday)
     * or "Monthly"; null for a rule with an interval, an end, or other parts.
     */
    public static String getRepeatString(Context context, Resources r, EventRecurrence rule) {
        // Null here; the calendar formatter also puts intervals, counts and end dates in words.
        if (rule.interval != 1 || rule.count > 0 || rule.until != null || rule.other) {
            return null;
        }
        if ("DAILY".equals(rule.freq) && rule.byDay.isEmpty()) {
            return "Daily";
        }
        if ("MONTHLY".equals(rule.freq) && rule.byDay.isEmpty()) {
            return "Monthly";
        }
        if ("WEEKLY".equals(rule.freq)) {
            String[] names = DateFormatSymbols.getInstance().getWeekdays();
            StringBuilder days = new StringBuilder();
            if (rule.byDay.isEmpty()) {
                if (rule.startDate == null) {
                    return null;
                }
                days.append(names[rule.startDate.weekDay + 1]);
            }
            for (String day : rule.byDay) {
                int index = Arrays.asList(EventRecurrence.DAYS).indexOf(day);
                if (index < 0) {
                    return null;
                }
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(names[index + 1]);
            }
            return "Weekly on " + days;
        }
        return null;
    }
}

// Stand-in for google-rfc-2445's joda-time DateTimeIteratorFactory (obfuscated name b); hands on to com.google.ical.values.
package com.google.c.a.a;

import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.DateValue;

import org.c.a.b_2;

/**
 * Converts date-times to recurrence values.
 */
public final class b {

    private b() {
    }

    /** The date-time's wall-clock fields in its own time zone. */
    public static DateValue a(b_2 dateTime) {
        return new DateTimeValueImpl(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(),
                dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute());
    }
}

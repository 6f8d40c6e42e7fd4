// Stand-in for google-rfc-2445's RecurrenceIteratorFactory (obfuscated name o); hands on to com.google.ical.iter.
package com.google.c.b;

import com.google.ical.iter.RecurrenceIterator;
import com.google.ical.iter.RecurrenceIteratorFactory;
import com.google.ical.values.DateValue;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * Builds recurrence iterators.
 */
public final class o {

    private o() {
    }

    /**
     * Iterates the rule's occurrences from start (a wall-clock value in tz); the occurrences come out
     * in UTC. The rule text needs its "RRULE:" prefix.
     */
    public static RecurrenceIterator a(String rrule, DateValue start, TimeZone tz) throws ParseException {
        return RecurrenceIteratorFactory.createRecurrenceIterator(rrule, start, tz);
    }
}

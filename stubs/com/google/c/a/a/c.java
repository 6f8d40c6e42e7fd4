// Stand-in for google-rfc-2445's joda-time recurrence iterator wrapper (obfuscated name c); hands on to com.google.ical.compat.jodatime.
package com.google.c.a.a;

import com.google.ical.compat.jodatime.DateTimeIterator;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;
import com.google.ical.iter.RecurrenceIterator;

import org.c.a.b_2;
import org.joda.time.DateTime;

/**
 * Iterates a recurrence's occurrences as date-times in UTC.
 */
public final class c implements a {
    private final DateTimeIterator it;

    public c(RecurrenceIterator recurrence) {
        it = DateTimeIteratorFactory.createDateTimeIterator(recurrence);
    }

    @Override
    public void a(b_2 start) {
        it.advanceTo(start);
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public b_2 next() {
        DateTime next = it.next();
        return new b_2(next.getMillis(), next.getZone());
    }
}

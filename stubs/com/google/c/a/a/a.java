// Stand-in for google-rfc-2445's joda-time DateTimeIterator (obfuscated name a); hands on to com.google.ical.compat.jodatime.
package com.google.c.a.a;

import java.util.Iterator;

import org.c.a.b_2;

/**
 * Iterates occurrences as date-times in UTC.
 */
public interface a extends Iterator<b_2> {

    /** Skips the occurrences before start. */
    void a(b_2 start);
}

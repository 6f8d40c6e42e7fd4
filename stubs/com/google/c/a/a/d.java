// Stand-in for google-rfc-2445's joda-time TimeZoneConverter (obfuscated name d); hands on to org.joda.time.
package com.google.c.a.a;

import java.util.TimeZone;

import org.c.a.i;

/**
 * Converts time zones.
 */
public final class d {

    private d() {
    }

    /** The java.util time zone of the same id. */
    public static TimeZone a(i zone) {
        return zone.zone.toTimeZone();
    }
}

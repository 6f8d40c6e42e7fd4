// Stand-in for joda-time's DateTimeZone (obfuscated name i); hands on to org.joda.time.
package org.c.a;

import org.joda.time.DateTimeZone;

/**
 * A time zone.
 */
public final class i {
    public final DateTimeZone zone;

    private i(DateTimeZone zone) {
        this.zone = zone;
    }

    /** The default time zone. */
    public static i a() {
        return new i(DateTimeZone.getDefault());
    }
}

// Stand-in for joda-time's DateTime (obfuscated name b_2); hands on to org.joda.time.
package org.c.a;

import org.joda.time.DateTimeZone;

/**
 * An immutable date-time in the ISO calendar.
 */
public final class b_2 extends org.c.a.a.d {

    /** The instant in the default time zone. */
    public b_2(long millis) {
        super(millis, DateTimeZone.getDefault());
    }

    public b_2(long millis, DateTimeZone zone) {
        super(millis, zone);
    }

    /** This date-time as a b_2 (it already is one). */
    public b_2 a() {
        return this;
    }

    /** The same instant in another time zone. */
    public b_2 a(i zone) {
        return new b_2(a, zone.zone);
    }
}

// Stand-in for joda-time's BaseDateTime (obfuscated name d); hands on to org.joda.time.
package org.c.a.a;

import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

/**
 * An instant in a time zone; a is its milliseconds since the epoch.
 */
public abstract class d extends BaseDateTime {
    public final long a;

    protected d(long millis, DateTimeZone zone) {
        super(millis, zone);
        a = getMillis();
    }
}

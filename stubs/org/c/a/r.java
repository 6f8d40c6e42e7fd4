// Stand-in for joda-time's Period (obfuscated name r); hands on to org.joda.time.
package org.c.a;

import org.joda.time.base.BasePeriod;

/**
 * A period of time split into hours, minutes, seconds and milliseconds.
 */
public final class r extends BasePeriod {

    /** The period of that many milliseconds. */
    public r(long millis) {
        super(millis);
    }
}

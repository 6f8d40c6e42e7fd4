// Stand-in for joda-time's PeriodFormatter (obfuscated name ab); hands on to org.joda.time.format.
package org.c.a.d;

import org.c.a.r;
import org.joda.time.format.PeriodFormatter;

/**
 * Prints periods.
 */
public final class ab {
    private final PeriodFormatter formatter;

    ab(PeriodFormatter formatter) {
        this.formatter = formatter;
    }

    public String a(r period) {
        return formatter.print(period);
    }
}

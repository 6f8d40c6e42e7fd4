// Stand-in for joda-time's PeriodFormat (obfuscated name aa); hands on to org.joda.time.format.
package org.c.a.d;

import java.util.Locale;

import org.joda.time.format.PeriodFormat;

/**
 * Period formatter factory.
 */
public final class aa {

    private aa() {
    }

    /** The word-based formatter for the locale, e.g. "1 minute and 5 seconds". */
    public static ab a(Locale locale) {
        return new ab(PeriodFormat.wordBased(locale));
    }
}

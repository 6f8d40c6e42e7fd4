// Stand-in for the crash reporter (obfuscated name com.c.a.d); logs what it is given instead of sending it.
package com.c.a;

import android.util.Log;

/**
 * Crash reporter.
 */
public final class d {
    private static final String TAG = "CrashReporter";

    private d() {
    }

    /** Reports a caught throwable. */
    public static void a(Throwable throwable) {
        Log.e(TAG, "Reported: " + throwable, throwable);
    }
}

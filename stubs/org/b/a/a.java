// Stand-in for an unidentified start-up library (obfuscated name org.b.a.a); its set-up calls do nothing.
package org.b.a;

import android.content.Context;

/**
 * Start-up library set-up.
 */
public final class a {

    private a() {
    }

    public static void a() {
    }

    public static void a(Context context) {
    }
}

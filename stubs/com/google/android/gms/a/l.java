// Stand-in for the analytics Tracker (obfuscated name com.google.android.gms.a.l); logs the screen and hits instead of sending them.
package com.google.android.gms.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics tracker.
 */
public class l {
    private static final String TAG = "Analytics";
    private String screenName;

    /** Sets the screen name that the following hits carry. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit built by {@link g#a()}. */
    public void a(Map<String, String> hit) {
        final Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("&cd", screenName);
        Log.i(TAG, "Hit: " + sent);
    }
}

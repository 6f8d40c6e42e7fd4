// Stand-in for the analytics Tracker (com.google.android.gms.analytics); logs the screen and hits instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics tracker.
 */
public class Tracker {
    private static final String TAG = "Analytics";
    private String screenName;

    /** Sets the screen name that the following hits carry. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit built by {@link HitBuilders.ScreenViewBuilder#build()}. */
    public void send(Map<String, String> hit) {
        final Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("&cd", screenName);
        Log.i(TAG, "Hit: " + sent);
    }
}

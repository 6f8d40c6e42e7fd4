// Stand-in for the Flurry analytics agent; logs the calls instead of reporting them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Flurry session calls.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
        Log.i(TAG, "setReportLocation " + reportLocation);
    }

    public static void onStartSession(Context context, String apiKey) {
        // Ignores apiKey; Flurry reports under it.
        Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
    }
}

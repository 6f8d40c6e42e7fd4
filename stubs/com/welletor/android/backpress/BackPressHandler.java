// Small working replacement for the maker's back-press library: pops the fragment back stack, else finishes.
package com.welletor.android.backpress;

import android.app.Activity;

/**
 * Back press for an activity.
 */
public final class BackPressHandler {

    private BackPressHandler() {
    }

    /** Pops the top fragment back-stack entry, or finishes the activity when there is none. */
    public static void handle(Activity activity) {
        if (!activity.getFragmentManager().popBackStackImmediate()) {
            activity.finish();
        }
    }
}

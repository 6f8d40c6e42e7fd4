// Small working replacement for the maker's context-hook library: the back press for an Activity, nothing for another Context.
package com.welletor.android.hook;

import android.app.Activity;
import android.content.Context;

import com.welletor.android.backpress.BackPressHandler;

/**
 * Runs the back press on an activity; other contexts are left alone.
 */
public final class ContextHook {

    private ContextHook() {
    }

    public static void apply(Context context) {
        if (context instanceof Activity) {
            BackPressHandler.handle((Activity) context);
        }
    }
}

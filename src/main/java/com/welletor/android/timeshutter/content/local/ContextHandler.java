/*
 * Holds a Context together with a Handler, which the no-argument constructor binds to the Looper
 * of the constructing thread.
 */
package com.welletor.android.timeshutter.content.local;

import android.content.Context;
import android.os.Handler;

public class ContextHandler {
    public static final String TAG = ContextHandler.class.getSimpleName();

    public Context context;
    private Handler handler;

    public ContextHandler(Context context) {
        this.context = context;
        this.handler = new Handler();
    }
}

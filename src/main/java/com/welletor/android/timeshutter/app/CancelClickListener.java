package com.welletor.android.timeshutter.app;

import android.view.View;

/**
 * Cancel button: closes the screen without importing.
 */
final class CancelClickListener implements View.OnClickListener {
    CancelClickListener(final ImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }

    final ImportActivity activity;
}

package com.welletor.android.timeshutter.app;

import android.view.View;

/**
 * Cancel button: closes the screen without importing.
 */
final class ImportActivity$1 implements View.OnClickListener {
    ImportActivity$1(final ImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }

    final ImportActivity activity;
}

/*
 * Binder that hands its ExportService to whichever component binds to it.
 */
package com.welletor.android.timeshutter.app;

import android.os.Binder;

public final class ExportServiceBinder extends Binder {

    final ExportService service;

    public ExportServiceBinder(ExportService s) {
        this.service = s;
    }
}

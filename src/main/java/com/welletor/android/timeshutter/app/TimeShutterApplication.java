package com.welletor.android.timeshutter.app;

import android.app.Application;

import com.f.a.b.f_2;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.app.reminder.DailyScheduler;
import com.welletor.android.timeshutter.content.ContentManager;
import com.welletor.android.timeshutter.content.local.LocalPathManager;

import java.io.File;

/**
 * Sets up what every entry point relies on: the content manager, the storage root, the thumbnail
 * sizes, the image loader and the daily reminder alarm. Holds the analytics tracker the screens
 * report to.
 */
public class TimeShutterApplication extends Application {
    private com.google.android.gms.a.l tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ContentManager.initialize(this);
        // The external files folder when storage is mounted, else the internal one.
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        LocalPathManager.getInstance().setRootPath(root.getAbsolutePath());
        ImageConfig.loadThumbnailSizes(this);
        f_2.a(this);
        DailyScheduler.scheduleDailyAlarm(this);
    }

    public synchronized com.google.android.gms.a.l getTracker() {
        if (tracker == null) {
            tracker = new com.google.android.gms.a.l();
        }
        return tracker;
    }
}

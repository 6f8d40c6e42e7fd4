package com.welletor.android.timeshutter.app;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.ResizableLruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.ShutterUtils;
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
    private Tracker tracker;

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
        // The memory cache starts at 40% of the app's memory class.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new ResizableLruMemoryCache((int) (ShutterUtils.getMemoryClassBytes(this) * 0.4f)))
                .build());
        // Runs at every process start, so the alarm is requested again on each launch.
        DailyScheduler.scheduleDailyAlarm(this);
    }

    /**
     * Synchronized so concurrent first calls create a single tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}

/*
 * Keeps one process-wide manager that must be created with initialize before getInstance is
 * called, or getInstance throws IllegalStateException. The manager holds the application context
 * and a ContextHandler built from it. addAlbum writes an album through LocalContentDao using that
 * handler's context.
 */
package com.welletor.android.timeshutter.content;

import android.content.Context;

import com.welletor.android.timeshutter.content.local.ContextHandler;
import com.welletor.android.timeshutter.content.local.LocalContentDao;

public class ContentManager {
    public static final boolean assertionsOff = !ContentManager.class.desiredAssertionStatus();
    public static final String TAG = ContentManager.class.getSimpleName();

    private static ContentManager instance;

    private Context mContext;
    public ContextHandler localStore;

    // To use ContentManager, first initialize.
    public static ContentManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Instance is not initialized.");
        }
        return instance;
    }

    /**
     * Each call replaces any existing instance, so later getInstance calls return the newest
     * manager.
     */
    public static void initialize(Context context) {
        instance = new ContentManager(context);
    }

    private ContentManager(Context context) {
        mContext = context.getApplicationContext();
        // data store handler
        localStore = new ContextHandler(mContext);
    }

    // albums
    public final boolean addAlbum(Album album) {
        LocalContentDao.updateAlbum(localStore.context, album);
        return true;
    }
}

package com.welletor.android.timeshutter;

import com.welletor.android.timeshutter.content.Photo;

/**
 * Called after a photo's files were written, so the screens that show it find its thumbnails
 * already loaded.
 */
public final class PhotoChangeNotifier {

    /**
     * Holds only the static notify call and is never instantiated.
     */
    private PhotoChangeNotifier() {}

    /**
     * The photo's cropped file path must be set.
     */
    public static void notifyPhotoChanged(Photo photo) {
        // The thumbnails come from the cropped file, so it must be written before this call.
        ShutterUtils.preloadThumbnails(photo);
    }
}

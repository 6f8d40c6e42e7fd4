package com.welletor.android.timeshutter.app.capture;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;

/**
 * The callback after photo being taken from camera
 */
public interface PhotoCaptureListener {
    /**
     * data holds the JPEG bytes passed to the picture callback.
     */
    void onPhotoCaptured(Album album, Photo photo, byte[] data);
}

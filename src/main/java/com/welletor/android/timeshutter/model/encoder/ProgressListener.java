package com.welletor.android.timeshutter.model.encoder;

/**
 * Receives the progress of an export, from 0 to 1, on the exporting thread.
 */
public interface ProgressListener {
    /**
     * Runs on the exporting thread, so any view update must be posted to the main thread.
     */
    void onProgress(float progress);
}

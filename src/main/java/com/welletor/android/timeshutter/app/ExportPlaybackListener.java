package com.welletor.android.timeshutter.app;

/**
 * Callback for export playback.
 */
public interface ExportPlaybackListener {

    /**
     * Called when user discards an export (i.e. deletes the file).
     */
    public void onDiscard();
}

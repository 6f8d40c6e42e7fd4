package com.welletor.android.timeshutter.model.encoder;

/**
 * An album export that ExportService runs on its worker thread; cancel may come from any thread.
 */
public interface Exporter {

    /**
     * Writes the whole export. Returns false when it fails or is cancelled.
     */
    boolean export();

    /**
     * Only sets a flag that export checks as it goes; export then deletes its file and returns
     * false.
     */
    void cancel();

    /**
     * Rough size of the finished file in bytes.
     */
    long estimateSize();

    void setProgressListener(ProgressListener listener);
}

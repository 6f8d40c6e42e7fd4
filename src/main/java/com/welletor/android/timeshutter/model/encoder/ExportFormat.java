package com.welletor.android.timeshutter.model.encoder;

/**
 * The kinds of file an album can be exported to: an H.264 MP4 video or an animated GIF.
 */
public enum ExportFormat {
    VIDEO,
    /**
     * Written by GifExporter.
     */
    GIF
}

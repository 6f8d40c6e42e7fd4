/*
 * Checked exception that carries a message describing a MediaPlayer error.
 */
package com.welletor.android.timeshutter.app;

public final class MediaPlayerException extends Exception {
    public MediaPlayerException(String s) {
        super(s);
    }
}

package com.welletor.android.timeshutter.view;

/**
 * Receives a horizontal drag from {@link HorizontalScrubGridView}: a start, per-move horizontal
 * deltas in pixels, and an end.
 */
public interface ScrubListener {

    void onScrubStart();

    /**
     * dx is signed and per move, not running: positive is rightwards.
     */
    void onScrub(float dx);

    void onScrubEnd();
}

/*
 * Runs the same fade as CellAnimator.fadeOut: it waits 1 s, then fades to transparent over 400 ms.
 */
package com.welletor.android.timeshutter.animation;

import android.view.View;

public final class FadeOutRunnable implements Runnable {
    final View view;

    public FadeOutRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.animate().setStartDelay(1000).
                setDuration(400).
                alpha(0.f).
                start();

    }
}

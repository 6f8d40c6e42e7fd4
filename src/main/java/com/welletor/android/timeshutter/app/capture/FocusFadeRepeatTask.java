/*
 * Dims the focus indicator to half alpha over 250 ms, then starts a new FocusFadeTask, which keeps
 * the pulse looping.
 */
package com.welletor.android.timeshutter.app.capture;

final class FocusFadeRepeatTask implements Runnable {

    final FocusFadeTask outer;

    FocusFadeRepeatTask(FocusFadeTask fft) {
        outer = fft;
    }

    @Override
    public final void run() {
        outer.outer.focusIndicator.animate().alpha(0.5f).setDuration(250).withEndAction(new FocusFadeTask(outer
                .outer));
    }
}

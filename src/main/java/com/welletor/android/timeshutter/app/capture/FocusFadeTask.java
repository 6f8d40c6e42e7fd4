/*
 * Half of the focus pulse: the other half is FocusFadeRepeatTask, and the pair loops until the
 * indicator's animation is cancelled.
 */
package com.welletor.android.timeshutter.app.capture;

final class FocusFadeTask implements Runnable {

    final FocusManager outer;

    FocusFadeTask(FocusManager fm) {
        outer = fm;
    }

    @Override
    public final void run() {
        // Brighten the indicator, then dim it again
        outer.focusIndicator.animate().alpha(1.0f).setDuration(250).withEndAction(new FocusFadeRepeatTask(this));
    }
}

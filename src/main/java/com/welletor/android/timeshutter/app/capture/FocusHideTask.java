/*
 * Starts the focus pulse by dimming the indicator to half alpha, then hands off to the
 * FocusFadeTask loop.
 */
package com.welletor.android.timeshutter.app.capture;

final class FocusHideTask implements Runnable {

    final FocusManager outer;

    FocusHideTask(FocusManager fm) {
        outer = fm;
    }

    @Override
    public final void run() {
        outer.focusIndicator.animate().alpha(0.5f).setDuration(250).withEndAction(new FocusFadeTask(outer));
    }
}

/*
 * Once the tip has faded in, waits 3 s and then fades it out over 1 s.
 */
package com.welletor.android.timeshutter.app.capture;

final class TipFadeTask implements Runnable {

    final CropFragment outer;

    TipFadeTask(CropFragment cf) {
        outer = cf;
    }

    @Override
    public final void run() {
        outer.tipView.animate().alpha(0F).setDuration(1000).setStartDelay(3000);
    }
}

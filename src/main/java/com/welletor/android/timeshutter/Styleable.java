package com.welletor.android.timeshutter;

import com.welletor.icv.android.ourtimes.R;

/**
 * Attribute id arrays for the app's own views, in the order the views read them (declared in
 * res/values/attrs.xml).
 */
public final class Styleable {

    /**
     * Read by {@link com.welletor.android.timeshutter.view.FixedAspectRatioFrameLayout}: index 0 is
     * the aspect ratio (float), index 1 the mode (0 none, 1 keep width, 2 keep height, 3 fit
     * inside).
     */
    public static final int[] FixedAspectRatioFrameLayout = {
            R.attr.aspectRatio,
            R.attr.aspectRatioMode
    };

    /**
     * Holds only the attribute arrays and is never instantiated.
     */
    private Styleable() {
    }
}

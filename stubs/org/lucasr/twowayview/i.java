// Small working replacement for TwoWayView's LayoutParams (obfuscated name i), written from its callers.
package org.lucasr.twowayview;

import android.view.ViewGroup;

/**
 * Size of one item in a {@link TwoWayView}.
 */
public class i extends ViewGroup.LayoutParams {

    public i(int width, int height) {
        super(width, height);
    }
}

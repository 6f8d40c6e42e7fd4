package com.welletor.android.timeshutter.model.filter;

import android.content.Context;

/**
 * Edge image of a photo, used as an album's guideline: Sobel gradient kernels for the horizontal
 * and vertical passes of {@link RenderScriptEffect}.
 */
public final class EdgeDetectionEffect extends RenderScriptEffect {

    // 3x3 kernels, row by row.
    private static final float[] HORIZONTAL_WEIGHTS = {
            -1, 0, 1,
            -2, 0, 2,
            -1, 0, 1
    };
    /**
     * The transpose of HORIZONTAL_WEIGHTS. It responds to brightness changes down the image, so it
     * finds horizontal edges.
     */
    private static final float[] VERTICAL_WEIGHTS = {
            -1, -2, -1,
            0, 0, 0,
            1, 2, 1
    };

    public EdgeDetectionEffect(Context context) throws RenderScriptException {
        super(context);
    }

    @Override
    float[] getHorizontalWeights() {
        // Returns the shared array itself, so callers must not change its entries.
        return HORIZONTAL_WEIGHTS;
    }

    @Override
    float[] getVerticalWeights() {
        return VERTICAL_WEIGHTS;
    }
}

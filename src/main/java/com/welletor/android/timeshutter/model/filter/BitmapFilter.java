package com.welletor.android.timeshutter.model.filter;

import android.graphics.Bitmap;

/**
 * Single-method filter contract, implemented by RenderScriptEffect.
 */
public interface BitmapFilter {
    /**
     * This method is expected to produce and return a modified copy of
     * the input image
     * @param input The input image
     * @return A Bitmap result
     */
    public Bitmap apply(Bitmap input);
}

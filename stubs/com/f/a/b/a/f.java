// Stand-in for the Universal Image Loader's ImageSize (obfuscated name f); hands on to com.nostra13.universalimageloader.
package com.f.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Target size of a load, in pixels.
 */
public final class f extends ImageSize {

    public f(int width, int height) {
        super(width, height);
    }
}

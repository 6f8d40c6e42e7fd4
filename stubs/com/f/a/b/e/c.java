// Stand-in for the Universal Image Loader's ImageViewAware (obfuscated name c); hands on to com.nostra13.universalimageloader.
package com.f.a.b.e;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * An ImageView as the target of a load.
 */
public final class c extends ImageViewAware {

    public c(ImageView imageView) {
        super(imageView);
    }
}

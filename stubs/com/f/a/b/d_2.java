// Stand-in for the Universal Image Loader's DisplayImageOptions (obfuscated name d_2); hands on to com.nostra13.universalimageloader.
package com.f.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Built display options; made by e_2.
 */
public final class d_2 {
    final DisplayImageOptions options;

    d_2(DisplayImageOptions options) {
        this.options = options;
    }
}

// Stand-in for the Universal Image Loader's DisplayImageOptions.Builder (obfuscated name e_2); hands on to com.nostra13.universalimageloader.
package com.f.a.b;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Display options builder: set the fields, then build with a().
 */
public final class e_2 {
    /** Reset the view before loading. */
    public boolean g;
    /** Keep in memory. */
    public boolean h;
    /** Keep on disk. */
    public boolean i;
    /** How the loaded bitmap is put into the view. */
    public BitmapDisplayer q = DefaultConfigurationFactory.createBitmapDisplayer();

    public d_2 a() {
        return new d_2(new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(g)
                .cacheInMemory(h)
                .cacheOnDisk(i)
                .displayer(q)
                .build());
    }
}

package com.welletor.android.timeshutter;

import android.content.Context;
import android.content.res.Resources;

import com.f.a.b.d_2;
import com.f.a.b.e_2;
import com.welletor.icv.android.ourtimes.R;

/**
 * Shared image-loading option sets and thumbnail pixel sizes. The sizes are 0 until
 * loadThumbnailSizes has run, so it must run before the getters are used.
 */
public final class ImageConfig {
    private static int smallThumbnailSize;
    private static int mediumThumbnailSize;
    private static int largeThumbnailSize;

    public static final d_2 diskAndMemoryOptions;

    public static final d_2 defaultOptions;
    public static final d_2 memoryOptions;
    public static final d_2 noDiskOptions;
    public static final d_2 noCacheOptions;


    static {
        // Each option set is built once, in this static block. The fields are final and shared, so
        // a change to one builder affects every caller of that set.
        e_2 builder = new e_2();
        builder.h = true;
        builder.i = true;
        builder.g = true;
        builder.q = new com.f.a.b.c.b();
        diskAndMemoryOptions = builder.a();

        e_2 builder1 = new e_2();
        builder1.h = true;
        builder1.i = true;
        defaultOptions = builder1.a();


        e_2 builder2 = new e_2();
        builder2.h = true;
        builder2.i = true;
        builder2.g = true;
        memoryOptions = builder2.a();

        e_2 builder3 = new e_2();
        builder3.h = true;
        builder3.i = false;
        noDiskOptions = builder3.a();

        e_2 builder4 = new e_2();
        builder4.q = new com.f.a.b.c.b();
        builder4.h = false;
        builder4.i = false;
        noCacheOptions = builder4.a();

    }

    public static int getSmallThumbnailSize() {
        return smallThumbnailSize;
    }

    public static int getMediumThumbnailSize() {
        return mediumThumbnailSize;
    }

    public static int getLargeThumbnailSize() {
        return largeThumbnailSize;
    }

    public static void loadThumbnailSizes(Context context) {
        Resources res = context.getResources();
        smallThumbnailSize = res.getDimensionPixelSize(R.dimen.small_thumbnail_size);
        mediumThumbnailSize = res.getDimensionPixelSize(R.dimen.medium_thumbnail_size);
        largeThumbnailSize = res.getDimensionPixelSize(R.dimen.large_thumbnail_size);
    }
}

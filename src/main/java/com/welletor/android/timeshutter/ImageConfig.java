/*
 * Builds shared image-loader display options once, in the static initialiser, and holds three
 * thumbnail pixel sizes read from dimension resources. The option sets differ only in memory
 * caching, disk caching, view reset before loading and the displayer. The size getters return 0
 * until loadThumbnailSizes has run with a context.
 */
package com.welletor.android.timeshutter;

import android.content.Context;
import android.content.res.Resources;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.welletor.icv.android.ourtimes.R;

public final class ImageConfig {
    /**
     * Static, so each size is 0 until loadThumbnailSizes sets it.
     */
    private static int smallThumbnailSize;
    private static int mediumThumbnailSize;
    private static int largeThumbnailSize;

    public static final DisplayImageOptions diskAndMemoryOptions;

    public static final DisplayImageOptions defaultOptions;
    public static final DisplayImageOptions memoryOptions;
    public static final DisplayImageOptions noDiskOptions;
    public static final DisplayImageOptions noCacheOptions;


    static {
        // Caches in memory and on disk, clears the target view before each load and shows the
        // bitmap with no animation.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.resetViewBeforeLoading(true);
        builder.displayer(new SimpleBitmapDisplayer());
        diskAndMemoryOptions = builder.build();

        // Caches in memory and on disk but sets neither view reset nor a displayer.
        DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
        builder1.cacheInMemory(true);
        builder1.cacheOnDisk(true);
        defaultOptions = builder1.build();


        // Same caching as diskAndMemoryOptions, including disk, with view reset but no displayer
        // set.
        DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
        builder2.cacheInMemory(true);
        builder2.cacheOnDisk(true);
        builder2.resetViewBeforeLoading(true);
        memoryOptions = builder2.build();

        DisplayImageOptions.Builder builder3 = new DisplayImageOptions.Builder();
        builder3.cacheInMemory(true);
        builder3.cacheOnDisk(false);
        noDiskOptions = builder3.build();

        // Skips both caches, so every load of an image decodes it again.
        DisplayImageOptions.Builder builder4 = new DisplayImageOptions.Builder();
        builder4.displayer(new SimpleBitmapDisplayer());
        builder4.cacheInMemory(false);
        builder4.cacheOnDisk(false);
        noCacheOptions = builder4.build();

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

    /**
     * Call this before any size getter is used. getDimensionPixelSize converts each dimension to
     * whole pixels for the device density.
     */
    public static void loadThumbnailSizes(Context context) {
        Resources res = context.getResources();
        smallThumbnailSize = res.getDimensionPixelSize(R.dimen.small_thumbnail_size);
        mediumThumbnailSize = res.getDimensionPixelSize(R.dimen.medium_thumbnail_size);
        largeThumbnailSize = res.getDimensionPixelSize(R.dimen.large_thumbnail_size);
    }
}

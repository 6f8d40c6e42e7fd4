// Stand-in for the Universal Image Loader's ImageLoader (obfuscated name f_2); hands on to com.nostra13.universalimageloader.
package com.f.a.b;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The shared image loader. Uris are file:// paths or assets:// names.
 */
public final class f_2 extends ImageLoader {
    private static final f_2 instance = new f_2();

    private f_2() {
    }

    /** The shared loader. */
    public static f_2 a() {
        return instance;
    }

    /**
     * Sets the shared loader up; the app runs this once at start, before any load. The memory cache
     * starts at 40% of the app's memory class.
     */
    public static void a(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int maxBytes = (int) (am.getMemoryClass() * 1024 * 1024 * 0.4f);
        instance.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .memoryCache(new com.f.a.a.b.a.b(maxBytes))
                .build());
    }

    /** Loads the image in the background, then tells the listener (which may be null). */
    public void a(String uri, com.f.a.b.a.f size, com.f.a.b.f.c listener) {
        loadImage(uri, size, listener);
    }

    /** Loads the image now, on the calling thread; null when it cannot be loaded. */
    public Bitmap a(String uri, com.f.a.b.a.f size) {
        return loadImageSync(uri, size);
    }

    /** Shows the image in the view. */
    public void a(String uri, com.f.a.b.a.f size, ImageView view, d_2 options) {
        displayImage(uri, new ImageViewAware(view), options.options, size, null, null);
    }

    /** Shows the image in the view target, then tells the listener. */
    public void a(String uri, com.f.a.b.a.f size, com.f.a.b.e.c target, d_2 options, com.f.a.b.f.c listener) {
        displayImage(uri, target, options.options, size, listener, null);
    }

    /** Shows the image in the view target at the view's size, then tells the listener. */
    public void a(String uri, com.f.a.b.e.c target, d_2 options, com.f.a.b.f.c listener) {
        displayImage(uri, target, options.options, listener);
    }

    /** The memory cache. */
    public com.f.a.a.b.a.b b() {
        return (com.f.a.a.b.a.b) getMemoryCache();
    }
}

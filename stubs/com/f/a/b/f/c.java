// Stand-in for the Universal Image Loader's SimpleImageLoadingListener (obfuscated name c); hands on to com.nostra13.universalimageloader.
package com.f.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Load listener; subclasses override what they need.
 */
public class c extends SimpleImageLoadingListener {

    /** The image has loaded. */
    public void a(Bitmap loadedImage) {
    }

    /** Loading the image failed. */
    public void a() {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(loadedImage);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a();
    }
}

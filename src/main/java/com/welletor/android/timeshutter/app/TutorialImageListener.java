package com.welletor.android.timeshutter.app;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Load callback that makes the page text visible once the bitmap arrives, so the text and image
 * appear together.
 */
final class TutorialImageListener extends SimpleImageLoadingListener {
    final TutorialPageFragment fragment;

    TutorialImageListener(TutorialPageFragment tutorialPageFragment) {
        super();
        fragment = tutorialPageFragment;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        fragment.textView.setVisibility(View.VISIBLE);
    }
}

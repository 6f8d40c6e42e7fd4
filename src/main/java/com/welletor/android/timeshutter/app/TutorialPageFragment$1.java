package com.welletor.android.timeshutter.app;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Load callback that makes the page text visible once the bitmap arrives, so the text and image
 * appear together.
 */
final class TutorialPageFragment$1 extends com.f.a.b.f.c {
    final TutorialPageFragment fragment;

    TutorialPageFragment$1(TutorialPageFragment tutorialpagefragment) {
        super();
        fragment = tutorialpagefragment;
    }

    @Override
    public final void a(Bitmap loadedImage) {
        fragment.textView.setVisibility(View.VISIBLE);
    }
}

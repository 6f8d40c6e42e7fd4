package com.welletor.android.timeshutter.view;

import com.welletor.icv.android.ourtimes.R;

/**
 * Callback bound to one item view. a() swaps its info icon to the missing-picture drawable.
 */
public final class PhotoItemView$1 extends com.f.a.b.f.c {

    final PhotoItemView photoItemView;

    public PhotoItemView$1(PhotoItemView photoItemView) {
        super();
        this.photoItemView = photoItemView;
    }

    @Override
    public final void a() {
        photoItemView.infoView.setImageResource(R.drawable.missing_picture);
    }
}

package com.welletor.android.timeshutter.view;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welletor.icv.android.ourtimes.R;

/**
 * Callback bound to one item view. A failed load swaps its info icon to the missing-picture drawable.
 */
public final class MissingPictureListener extends SimpleImageLoadingListener {

    final PhotoItemView photoItemView;

    public MissingPictureListener(PhotoItemView photoItemView) {
        super();
        this.photoItemView = photoItemView;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        photoItemView.infoView.setImageResource(R.drawable.missing_picture);
    }
}

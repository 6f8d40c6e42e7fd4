/*
 * A grid item view built from the item_photo layout. It exposes the photo image, a date label
 * whose visibility can be switched, and an info icon. The photo and formattedDate fields are
 * public, and the getters only return what callers stored in them. The nested listener changes the
 * info icon of the item it was created for when that item's image fails to load.
 */
package com.welletor.android.timeshutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.icv.android.ourtimes.R;

import java.text.DateFormat;

public class PhotoItemView extends FrameLayout {

    public Photo photo;
    public String formattedDate;
    public ImageView imageView, infoView;
    public TextView dateTextView;
    public DateFormat dateFormat;

    /**
     * Params are applied after inflation, so the item can be sized by the caller's grid without an
     * XML layout.
     */
    public PhotoItemView(Context context, ViewGroup.LayoutParams params) {
        super(context);
        initViews(context);
        setLayoutParams(params);
    }

    public String getFormattedDateString() {
        return formattedDate;
    }

    public Photo getPhoto() {
        return photo;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setDateVisibility(boolean visible) {
        // GONE removes the label from layout, not only from view, so the item's content shifts
        // when it is hidden.
        dateTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.item_photo, this, true);

        imageView = (ImageView) findViewById(R.id.photo_item_image_view);
        dateTextView = (TextView) findViewById(R.id.photo_item_date_text_view);
        infoView = (ImageView) findViewById(R.id.photo_item_info_view);
        // The date format is resolved once per view from its context, so it follows that context's
        // settings.
        this.dateFormat = ShutterUtils.getDateFormat(context);

    }

    /**
     * This constructor inflates the same children, but layout params come from the attributes
     * instead of from the caller.
     */
    public PhotoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Callback bound to one item view. A failed load swaps its info icon to the missing-picture drawable.
     */
    public static final class MissingPictureListener extends SimpleImageLoadingListener {

        /**
         * Holds the specific item view, so a failure updates that item's icon and not the view
         * passed to the callback.
         */
        final PhotoItemView photoItemView;

        public MissingPictureListener(PhotoItemView photoItemView) {
            super();
            this.photoItemView = photoItemView;
        }

        @Override
        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Only load failure is overridden. Every other loading event keeps the do-nothing
            // behaviour of SimpleImageLoadingListener.
            photoItemView.infoView.setImageResource(R.drawable.missing_picture);
        }
    }
}

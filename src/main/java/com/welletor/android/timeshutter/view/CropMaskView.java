/*
 * A layout inflated from mask_view that sizes its centre container to a square-friendly width
 * before the normal measure pass. Callers reach the two centre image views and the container
 * through getters.
 */
package com.welletor.android.timeshutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welletor.icv.android.ourtimes.R;

public class CropMaskView extends RelativeLayout {

    private ImageView centerImageView1;
    private ImageView centerImageView2;
    private FixedAspectRatioFrameLayout centerContainer;

    public CropMaskView(Context context) {
        super(context);
        initViews(context);
    }

    public CropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CropMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflates with this view as the root and attaches the children. The findViewById lookups
        // below depend on that.
        LayoutInflater.from(context).inflate(R.layout.mask_view, this, true);

        centerImageView1 = (ImageView) this.findViewById(R.id.center_image_view_1);
        centerImageView2 = (ImageView) this.findViewById(R.id.center_image_view_2);
        centerContainer = (FixedAspectRatioFrameLayout) this.findViewById(R.id.center_container_view);
    }

    /**
     * Sets the container width to 95% of the shorter side, then lets the normal measure run with
     * that width. Height is left to the container's own params and its aspect-ratio mode. For
     * example, with a 1080 by 1920 spec the shorter side is 1080, and round(1026.0) gives a width
     * of 1026.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        // l is the smaller side of the layout
        final int l = w < h ? w : h;

        // size the container to 95% of l
        final int c = Math.round(l * 0.95f);

        final ViewGroup.LayoutParams params = centerContainer.getLayoutParams();
        params.width = c;
        centerContainer.setLayoutParams(params);

        // This runs after the params change, so the container is measured with the new width in
        // the same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageView getCenterImageView1() {
        return centerImageView1;
    }

    public ImageView getCenterImageView2() {
        return centerImageView2;
    }

    public FrameLayout getCenterContainer() {
        return centerContainer;
    }
}

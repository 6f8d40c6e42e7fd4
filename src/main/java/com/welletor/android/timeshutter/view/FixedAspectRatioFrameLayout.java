package com.welletor.android.timeshutter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A {@link android.widget.FrameLayout} that maintains a fixed aspect ratio
 * (width divided by height). The ratio is read from the XML attributes or set
 * by calling {@link #setAspectRatio(float)} programmatically.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    // -------------------
    // Private fields
    // -------------------

    private float aspectRatio;
    /**
     * Mode 0 measures normally, 1 keeps width, 2 keeps height, 3 fits inside. Any other value
     * forces the incoming sizes exactly.
     */
    private int mode;

    // -------------------
    // Constructor
    // -------------------

    public FixedAspectRatioFrameLayout(Context context) {
        // Without attributes, aspectRatio stays 0 and mode stays 0, so the ratio goes unused.
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, com.welletor.android.timeshutter.Styleable.FixedAspectRatioFrameLayout);
        // Attribute index 0 is the ratio, default 1. Index 1 is the mode, default 0.
        aspectRatio = a.getFloat(0, 1);
        mode = a.getInteger(1, 0);
        a.recycle();
    }

    /**
     * Sets the aspect ratio for this view.
     *
     * @param aspectRatio The anticipated aspect ratio of this layout.
     */
    public void setAspectRatio(float aspectRatio) {

        // validation
        if (aspectRatio <= 0) {
            throw new IllegalArgumentException();
        }

        // set the aspect ratio
        if (this.aspectRatio != aspectRatio) {
            // Only a changed value triggers a new layout pass.
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = w, measuredHeight = h;

        switch (mode) {

            // just measure as usual
            case 0:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;

            // keep width
            case 1:
                // Example: width 1080 and ratio 1.5 give height 720.
                measuredHeight = Math.round((float)measuredWidth / aspectRatio);
                break;

            // keep height
            case 2:
                measuredWidth = Math.round(measuredHeight * aspectRatio);
                break;

            // fit inside
            case 3:
                // Example: 1080 by 1920 gives 0.5625. Against ratio 1, height shrinks to 1080,
                // giving a 1080 square.
                final float measuredAspectRatio = (float) measuredWidth / (float) measuredHeight;
                if (measuredAspectRatio >= aspectRatio) {
                    measuredWidth = Math.round(measuredHeight * aspectRatio);
                } else {
                    measuredHeight = Math.round((float)measuredWidth / aspectRatio);
                }
                break;
        }

        // Both sides are forced with EXACTLY, so children see the adjusted size and not the
        // parent's.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }
}

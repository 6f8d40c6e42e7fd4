/*
 * Displays an image through an explicit matrix built from a centre point, a scale and a rotation
 * in radians. The view also exposes these through DraggableObject, so its gesture handler can read
 * and apply them. The image is centred and fitted once the view's size is known, either on the
 * first pre-draw or when a new image is set after that. setTransform is the only place the matrix
 * is built. It refuses any transform that would leave less than 100 pixels of the image inside the
 * view.
 */
package com.welletor.android.timeshutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.model.DragGestureHandler;
import com.welletor.android.timeshutter.model.DraggableObject;
import com.welletor.android.timeshutter.model.TransformState;

public class MultiTouchImageView extends ImageView implements DraggableObject {

    private View.OnTouchListener touchListener;
    /**
     * Current transform. translateX and translateY are the image centre in view pixels, and
     * rotation is in radians.
     */
    private float translateX, translateY, scale, rotation;
    private int bitmapWidth, bitmapHeight, exifRotation = 0;
    /**
     * Both stay -1 until the first pre-draw. Until then, centring is deferred.
     */
    int viewWidth, viewHeight;
    private Matrix matrix = new Matrix();
    private DragGestureHandler<MultiTouchImageView> gestureHandler =
            new DragGestureHandler<MultiTouchImageView>(this);
    Context context;

    public MultiTouchImageView(Context context) {
        this(context, null);
        initView(context);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setScaleType(ImageView.ScaleType.MATRIX);

        // Cheap way to wait until the parent has measured us before finalizing our
        // initial layout
        viewWidth = viewHeight = -1;
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Removes itself first, so the size is captured and centring runs only on the
                // first draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                viewHeight = getHeight();
                viewWidth = getWidth();
                if (getDrawable() != null) {
                    centerImage();
                }
                // Returning true lets the frame draw, now with the centred matrix.
                return true;
            }
        });
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Images set from resources are treated as unrotated.
        setExifRotation(0);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setBitmapWithRotation(bm, 0);
    }

    /**
     * A null bitmap clears the image but leaves the stored rotation and transform unchanged.
     */
    public final void setBitmapWithRotation(final Bitmap bm, final int exifRotation) {
        super.setImageBitmap(bm);
        if (bm != null) {
            setExifRotation(exifRotation);
        }
    }

    private void setExifRotation(int exifRotationDegrees) {
        exifRotation = exifRotationDegrees;

        // The rotation must be a multiple of 90: 270 is accepted, 45 throws. The field is assigned
        // before this check.
        if (!ShutterUtils.isMultipleOf90(exifRotationDegrees)) {
            throw new IllegalArgumentException("exifRotationDegree invalid: " + exifRotationDegrees);
        }

        // Centres only once the view has a size. Before that, the pre-draw listener centres
        // instead.
        if (viewHeight > 0 && viewWidth > 0) centerImage();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Replaces the platform listener with a field, so the listener sees every event before the
        // gesture handler. Its return value is ignored.
        this.touchListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }
        // Whether the event is consumed is decided only by the gesture handler.
        return this.gestureHandler.onTouchEvent(event);
    }

    @Override
    public final Object getDraggableObjectAtPoint() {
        return this;
    }

    private MultiTouchImageView getDraggableImageView() {
        return this;
    }

    @Override
    public void saveState(Object selectableObject, TransformState state) {
        MultiTouchImageView imageView = (MultiTouchImageView) selectableObject;

        float translateX = imageView.translateX;
        float translateY = imageView.translateY;
        float scale = imageView.scale;
        float scaleX = imageView.scale;
        float scaleY = imageView.scale;
        float rotation = imageView.rotation;

        state.translateX = translateX;
        state.translateY = translateY;
        state.updateScale = true;
        // A scale of 0 means the view was never transformed, so the saved scale falls back to 1.
        // Per-axis scale is marked as not used.
        state.scale = scale == 0 ? 1 : scale;
        state.updateScaleXY = false;
        state.scaleX = scaleX == 0 ? 1 : scaleX;
        state.scaleY = scaleY == 0 ? 1 : scaleY;
        state.updateRotation = true;
        state.rotation = rotation;
    }

    @Override
    public boolean restoreState(Object selectableObject, TransformState state) {
        MultiTouchImageView imageView = (MultiTouchImageView) selectableObject;
        // Applies scale 1 and rotation 0 when the state does not ask to update them. Returns false
        // if setTransform rejects the result.
        return imageView.setTransform(state.translateX, state.translateY,
                state.updateScale ? state.scale : 1, state.updateRotation ? state.rotation : 0);
    }

    /**
     * Reads the drawable's size, so a drawable must be set. For example, a 4000 by 3000 image
     * rotated 90 degrees gives a 3000 by 4000 box, which is cut to a 3000 by 3000 square. In a
     * 1080 by 1920 view, the view is narrower than the box, so scale is 1080/3000 = 0.36. The
     * centre lands at (540, 960).
     */
    final void centerImage() {
        bitmapWidth = getDrawable().getIntrinsicWidth();
        bitmapHeight = getDrawable().getIntrinsicHeight();

        // The bounding box of the rotated bitmap that we need to fit inside the view.
        int desiredWidth;
        int desiredHeight;

        if (ShutterUtils.isMultipleOf180(exifRotation)) {
            desiredWidth = bitmapWidth;
            desiredHeight = bitmapHeight;
        } else {
            // If rotation is 90 or 270, the bitmap will have a "rotated" size
            desiredWidth = bitmapHeight;
            desiredHeight = bitmapWidth;
        }

        // Adjust the size of the desired box to match the aspectRatio, as necessary
        float aspectRatio = 1.0f; // square
        // A wider box loses width, and a taller or equal box gets its height set from its width.
        // Both end up with the 1.0 ratio.
        if ((float) desiredWidth / (float) desiredHeight > aspectRatio) {
            desiredWidth = Math.round(desiredHeight * aspectRatio);
        } else {
            desiredHeight = Math.round(desiredWidth / aspectRatio);
        }

        translateX = viewWidth / 2.0f;
        translateY = viewHeight / 2.0f;
        // Fit the desired box inside the view
        final float scale = (float) viewWidth / viewHeight > (float) desiredWidth / desiredHeight
                ? (float) viewHeight / desiredHeight : (float) viewWidth / desiredWidth;

        // Degrees are converted to radians, because setTransform stores radians and converts them
        // back for the matrix.
        this.setTransform(translateX, translateY, scale, exifRotation * 3.1415927F / 180.0F);
    }

    /**
     * Sets the transformation properties.
     *
     * @param translateX Translation in the x direction, relative to the
     * upper-left corner of the view.
     * @param translateY Translation in the y direction relative to the
     * upper-left corner of the view.
     * @param scale The scale factor to apply.
     * @param rotationRadians The rotation, in radians.
     * @return {@code true} if this transformation set is valid.
     */
    private boolean setTransform(float translateX, float translateY, float scale, float rotationRadians) {
        // Prevent any transformations that completely hide the bitmap from view
        final float dx = (bitmapWidth / 2) * scale;
        // The visibility check uses the unrotated box, and bitmapWidth/2 uses integer division.
        // For example, width 3000 at scale 0.36 gives dx 540, and centre 540 gives minX 0.
        final float dy = (bitmapHeight / 2) * scale;
        float minX = translateX - dx;
        float minY = translateY - dy;
        final int HiddenThreshold = 100;
        // A transform is rejected when the box starts within 100 px of the far edge or ends before
        // 100 px on any axis. When that happens, no field changes.
        if (minX > viewWidth - HiddenThreshold ||
                dx + translateX < HiddenThreshold ||
                minY > viewHeight - HiddenThreshold ||
                dy + translateY < HiddenThreshold) {
            return false;
        }

        this.translateX = translateX;
        this.translateY = translateY;
        this.scale = scale;
        this.rotation = rotationRadians;

        // The order matters. The image is scaled about the origin, then moved so its centre lands
        // on the translate point, then rotated about that point.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(minX, minY);
        matrix.postRotate((rotationRadians * 180) / 3.1415927F, translateX, translateY);
        setImageMatrix(matrix);
        return true;
    }
}

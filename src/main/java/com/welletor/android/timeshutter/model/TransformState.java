package com.welletor.android.timeshutter.model;

/**
 * Position, scale and rotation of a draggable object, as saved and restored by a
 * {@link DraggableObject}. The update flags say which parts a gesture may change.
 */
public final class TransformState {
    public float translateX, translateY;
    public boolean updateScale;
    /**
     * 1 means unscaled, and scaleX and scaleY start at the same value.
     */
    public float scale = 1f;
    public boolean updateScaleXY;
    public float scaleX = 1f, scaleY = 1f;
    public boolean updateRotation;
    /**
     * In radians.
     */
    public float rotation;
}

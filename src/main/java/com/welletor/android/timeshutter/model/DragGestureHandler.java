package com.welletor.android.timeshutter.model;

import android.view.MotionEvent;

/**
 * Turns touch events into transforms of a {@link DraggableObject}: one finger drags, two fingers
 * pinch-scale and rotate about their midpoint. Every change of the finger count re-anchors the
 * gesture on the object's current state, so the object stays under the fingers.
 */
public final class DragGestureHandler<T extends DraggableObject> {

    private final T draggable;
    /**
     * Non-null from a DOWN that hit an object until UP or CANCEL.
     */
    private Object selected;

    // State saved when the gesture was anchored, and the one handed back on each move.
    private final TransformState startState = new TransformState();
    /**
     * Reused on every move; restoreState receives this same instance each time.
     */
    private final TransformState state = new TransformState();

    // Up to two tracked pointers and where they were at the anchor.
    private int pointerCount;
    private int pointerId0, pointerId1;
    private float startX0, startY0, startX1, startY1;

    public DragGestureHandler(T draggable) {
        this.draggable = draggable;
    }

    /**
     * Returns true while a gesture is moving an object.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that hits nothing leaves selected null, so the whole gesture is ignored.
                selected = draggable.getDraggableObjectAtPoint();
                if (selected != null) {
                    anchor(event, -1);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null) {
                    // Re-anchoring means the new finger counts from where it lands, with no jump.
                    anchor(event, -1);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (selected != null) {
                    // The lifted pointer is still in this event, so it is skipped.
                    anchor(event, event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    move(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selected != null) {
                    selected = null;
                    // True for the ending event too, so it is consumed like the rest of the
                    // gesture.
                    return true;
                }
                break;
        }
        return selected != null;
    }

    /**
     * Records the object's current state and the first two pointers other than skipIndex.
     */
    private void anchor(MotionEvent event, int skipIndex) {
        draggable.saveState(selected, startState);
        // state starts equal to startState, so fields a move leaves alone carry through. Scale
        // during a one-finger drag is one such field.
        draggable.saveState(selected, state);

        pointerCount = 0;
        // Only the first two pointers count. A third finger is ignored until a lift re-anchors the
        // gesture.
        for (int i = 0; i < event.getPointerCount() && pointerCount < 2; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (pointerCount == 0) {
                pointerId0 = event.getPointerId(i);
                startX0 = event.getX(i);
                startY0 = event.getY(i);
            } else {
                pointerId1 = event.getPointerId(i);
                startX1 = event.getX(i);
                startY1 = event.getY(i);
            }
            pointerCount++;
        }
    }

    private void move(MotionEvent event) {
        // Pointer ids stay the same across events but indices can shift, so the ids are looked up
        // again.
        final int index0 = event.findPointerIndex(pointerId0);
        final int index1 = pointerCount > 1 ? event.findPointerIndex(pointerId1) : -1;
        // If a tracked pointer is missing from this event, the event changes nothing.
        if (index0 < 0 || (pointerCount > 1 && index1 < 0)) {
            return;
        }
        final float x0 = event.getX(index0);
        final float y0 = event.getY(index0);

        if (pointerCount < 2) {
            state.translateX = startState.translateX + (x0 - startX0);
            state.translateY = startState.translateY + (y0 - startY0);
        } else {
            final float x1 = event.getX(index1);
            final float y1 = event.getY(index1);

            final float startMidX = (startX0 + startX1) / 2f;
            final float startMidY = (startY0 + startY1) / 2f;
            final float midX = (x0 + x1) / 2f;
            final float midY = (y0 + y1) / 2f;

            float ratio = 1f;
            // A zero start span (both fingers on one spot) keeps ratio 1 and avoids a division by
            // zero.
            final float startSpan = (float) Math.hypot(startX1 - startX0, startY1 - startY0);
            if (startState.updateScale && startSpan > 0f) {
                // For example, fingers 100 px apart that spread to 150 px give 1.5.
                ratio = (float) Math.hypot(x1 - x0, y1 - y0) / startSpan;
            }
            float angle = 0f;
            if (startState.updateRotation) {
                // The angle is in radians, and an increase turns clockwise on screen because y
                // points down. It is added to rotation as is.
                angle = (float) (Math.atan2(y1 - y0, x1 - x0) - Math.atan2(startY1 - startY0, startX1 - startX0));
            }

            // The object's centre keeps its offset from the fingers' midpoint, scaled and rotated
            // with them.
            final float offsetX = startState.translateX - startMidX;
            final float offsetY = startState.translateY - startMidY;
            final float cos = (float) Math.cos(angle);
            final float sin = (float) Math.sin(angle);
            // For example, offset (10, 0) with ratio 2 and angle 90 degrees puts the centre at the
            // midpoint plus (0, 20).
            state.translateX = midX + ratio * (offsetX * cos - offsetY * sin);
            state.translateY = midY + ratio * (offsetX * sin + offsetY * cos);
            state.scale = startState.scale * ratio;
            state.rotation = startState.rotation + angle;
        }
        draggable.restoreState(selected, state);
    }
}

package com.welletor.android.timeshutter.model;

/**
 * Something a {@link DragGestureHandler} can move: it hands out the object under the fingers and
 * saves and restores that object's {@link TransformState}.
 */
public interface DraggableObject {
    /**
     * The object a gesture starting now should move, or null to ignore the gesture.
     */
    Object getDraggableObjectAtPoint();

    /**
     * Copies the object's current transform into state. The handler passes the same state
     * instances every time.
     */
    void saveState(Object selectableObject, TransformState state);

    /**
     * Returns whether the state was applied.
     */
    boolean restoreState(Object selectableObject, TransformState state);
}

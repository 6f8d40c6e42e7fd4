package com.welletor.android.timeshutter.app;

/**
 * Receives the button pressed in a {@link ConfirmDialog}, as a DialogInterface.BUTTON_* value.
 */
public interface ConfirmationListener {

    /**
     * Also called for Cancel, so implementations check which.
     */
    void onDeleteConfirmed(int which);
}

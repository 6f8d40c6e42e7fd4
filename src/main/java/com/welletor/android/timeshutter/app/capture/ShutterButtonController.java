package com.welletor.android.timeshutter.app.capture;

import android.widget.ImageButton;

import com.welletor.android.timeshutter.model.CameraHelper;

/**
 * Holds the state of the camera switch button of {@link CameraPreviewFragment}.
 */
public final class ShutterButtonController {

    CameraPreviewFragment fragment;
    ImageButton button;
    boolean enabled;
    int state;

    ShutterButtonController(CameraPreviewFragment fragment) {
        this.fragment = fragment;
        // Switching is enabled only when the device has both a front and a back camera.
        this.enabled = CameraHelper.hasFrontAndBackCamera();
        this.button = fragment.switchCameraButton;
    }
}

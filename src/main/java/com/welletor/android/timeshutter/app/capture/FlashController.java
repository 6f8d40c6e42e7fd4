/*
 * Holds the chosen flash mode string and mirrors it on the toggle button and the camera's
 * parameters. A null mode hides the button and leaves the camera untouched. "auto" and "on" pick
 * their own icons, and any other mode shows the off icon.
 */
package com.welletor.android.timeshutter.app.capture;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageButton;

import com.welletor.icv.android.ourtimes.R;

import java.util.List;

/**
 * Handles the flash mode of the camera and its toggle button in {@link CameraPreviewFragment}.
 */
public final class FlashController {

    private ImageButton flashButton;
    Camera camera;
    List<String> supportedModes;
    CameraPreviewFragment fragment;
    String mode;

    FlashController(CameraPreviewFragment fragment) {
        this.fragment = fragment;
        this.flashButton = fragment.flashToggleButton;
    }

    public final void updateIcon() {
        if (mode == null) {
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
            int resource;
            if ("auto".equals(mode)) {
                resource = R.drawable.ic_action_flash_automatic_dark;
            } else if ("on".equals(mode)) {
                resource = R.drawable.ic_action_flash_on_dark;
            } else {
                resource = R.drawable.ic_action_flash_off_dark;
            }
            flashButton.setImageResource(resource);
        }
    }

    public final void applyToCamera() {
        // Both the camera and the mode must be set. The mode is written through a fresh Parameters
        // copy and set back, because changing the copy alone has no effect.
        if (camera != null && mode != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}

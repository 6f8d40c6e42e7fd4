/*
 * Tracks whether the current camera accepts focus and metering areas, and drives the focus
 * indicator. setCamera resets the indicator to hidden and unscaled and reads both capabilities,
 * and null marks both unsupported. As the autofocus callback, onAutoFocus plays the focus-complete
 * sound on success. It also cancels any running pulse, and a canceled animation does not run its
 * end action, so the FocusHideTask loop stops. A visible indicator then snaps to full alpha and
 * fades out in 300 ms.
 */
package com.welletor.android.timeshutter.app.capture;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welletor.icv.android.ourtimes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the focus and metering area state of the camera and animates the focus indicator.
 */
public final class FocusManager implements Camera.AutoFocusCallback {

    private Context context;
    Camera camera;
    boolean focusSupported;
    boolean meteringSupported;
    int[] focusLocation = new int[2];
    int[] meteringLocation = new int[2];
    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>(1);
    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>(1);
    FrameLayout focusContainer;
    ImageView focusIndicator;
    View focusView;
    float focusSize;
    private MediaActionSound shutterSound;;

    FocusManager(CameraPreviewFragment fragment) {
        context = fragment.getActivity();
        // getDimension returns the size already converted to pixels, as a float.
        focusSize = context.getResources().getDimension(R.dimen.focus_area_size);
        shutterSound = fragment.shutterSound;
        focusIndicator = fragment.autoFocusView;
        focusView = fragment.surfaceView;
        focusContainer = fragment.previewContainer;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            shutterSound.play(MediaActionSound.FOCUS_COMPLETE);
        }
        focusIndicator.animate().cancel();

        // Zero alpha means no focus indicator is showing, so it is left hidden rather than
        // flashed.
        if (focusIndicator.getAlpha() > 0.0F) {
            focusIndicator.setAlpha(1.0F);

            // Fade out the indicator
            focusIndicator.animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .alpha(0F)
                    .setDuration(300);
        }
    }

    public final void setCamera(Camera camera) {
        this.camera = camera;

        focusIndicator.animate().cancel();
        focusIndicator.setAlpha(0F);
        focusIndicator.setScaleX(1F);
        focusIndicator.setScaleY(1F);

        if (this.camera != null) {
            // A maximum above zero means the camera accepts at least one area of that kind.
            focusSupported = this.camera.getParameters().getMaxNumFocusAreas() > 0;
            meteringSupported = this.camera.getParameters().getMaxNumMeteringAreas() > 0;
        } else {
            focusSupported = false;
            meteringSupported = false;
        }
    }
}

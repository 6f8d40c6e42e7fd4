package com.welletor.android.timeshutter.app.capture;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.welletor.android.timeshutter.model.CameraHelper;
import com.welletor.android.timeshutter.view.CropMaskView;

/**
 * Detect device orientation change and apply rotational transforms to camera and views
 */
public class CameraOrientationListener extends OrientationEventListener {
    public static final String tag = CameraOrientationListener.class.getSimpleName();

    /**
     * MAX_VALUE matches no real rotation, so the first callback always applies one.
     */
    int pictureRotation = Integer.MAX_VALUE;
    int deviceOrientation = 0;
    
    Camera camera;
    Camera.CameraInfo cameraInfo;
    CropMaskView maskView;
    
    CameraOrientationListener(Context context, CropMaskView maskView) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.maskView = maskView;
    }
    
    @Override
    public void onOrientationChanged(int orientation) {
        // ignore callbacks until the camera and its info are set, and while the device lies flat
        if (camera == null || cameraInfo == null || orientation == ORIENTATION_UNKNOWN) {
            return ;
        }

        // apply rotation to the camera
        final int rotation = CameraHelper.computeCameraRotation(orientation, cameraInfo.facing, cameraInfo.orientation);
        // Parameters are pushed only on change, not on every sensor event.
        if (rotation != pictureRotation) {
            pictureRotation = rotation;
            applyRotation();
        }
        
        // apply rotation to the guideline images
        deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
        int degree = deviceOrientation;
        if (cameraInfo != null) {
            // Front-camera guidelines are mirrored, while back-camera ones rotate the opposite
            // way.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                maskView.getCenterImageView1().setRotationY(180);
                maskView.getCenterImageView2().setRotationY(180);
            } else {
                maskView.getCenterImageView1().setRotationY(0);
                maskView.getCenterImageView2().setRotationY(0);
                degree = 360 - degree;
                degree = degree % 360;
            }
            maskView.getCenterImageView1().setRotation(degree);
            maskView.getCenterImageView2().setRotation(degree);
        }
    }

    @Override
    public void enable() {
        super.enable();
        if (cameraInfo != null) {
            // apply the last rotation immediately if this listener is disabled
            // then re-enabled after the camera info is set.
            pictureRotation = CameraHelper.computeCameraRotation(deviceOrientation, cameraInfo.facing, cameraInfo.orientation);
            applyRotation();
        }
    }
    
    /**
     * camera must be non-null here.
     */
    private void applyRotation() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(pictureRotation);
        camera.setParameters(parameters);
    }
}

package com.welletor.android.timeshutter.model;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera lookups and the rotation and size arithmetic of the capture screen, following the
 * formulas of Camera.Parameters.setRotation and Camera.setDisplayOrientation.
 */
public final class CameraHelper {

    private CameraHelper() {}

    /**
     * Picture rotation for a device orientation in degrees, as Camera.Parameters.setRotation
     * takes it. The orientation is rounded to the nearest multiple of 90 first.
     */
    public static int computeCameraRotation(int orientation, int facing, int sensorOrientation) {
        // For example, 100 becomes 90, 135 becomes 180 and -1 becomes 0. 350 becomes 360, which
        // the % 360 below turns into 0.
        orientation = (orientation + 45) / 90 * 90;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Adding 360 keeps the remainder non-negative. For example, sensor 270 with
            // orientation 90 gives 180.
            return (sensorOrientation - orientation + 360) % 360;
        }
        return (sensorOrientation + orientation) % 360;
    }

    /**
     * Preview orientation for Camera.setDisplayOrientation. displayRotation is a Surface.ROTATION_*
     * constant (0 to 3); the front camera's result compensates for its mirrored preview.
     */
    public static int computeDisplayRotation(int displayRotation, int facing, int sensorOrientation) {
        final int degrees = displayRotation * 90;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, sensor 270 at rotation 0 gives 90. At rotation 1 (90 degrees) it gives
            // (360 - 0) % 360 = 0.
            return (360 - (sensorOrientation + degrees) % 360) % 360;
        }
        // For example, sensor 90 gives 90 at rotation 0 and 0 at rotation 1.
        return (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * The id of the first camera with this facing, or -1 when there is none.
     */
    public static int findCameraIdByFacing(int facing) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        // The lowest matching id wins, so repeated calls return the same camera.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Null when the camera is missing or held by another client.
     */
    public static Camera openCamera(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Sets the preview size whose aspect ratio is closest to the display's (the largest of those),
     * and the largest picture size with the aspect ratio closest to that preview's. Camera sizes
     * are landscape, so the display's long side is compared with their width.
     */
    public static void configureSizes(Camera camera, int displayWidth, int displayHeight) {
        final Camera.Parameters parameters = camera.getParameters();
        // The ratio is independent of orientation and at least 1. For example, 1080 x 1920 gives
        // about 1.78.
        final float displayRatio = (float) Math.max(displayWidth, displayHeight) / Math.min(displayWidth, displayHeight);

        final Camera.Size previewSize = closestSize(parameters.getSupportedPreviewSizes(), displayRatio);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // Matching the preview's ratio gives the saved picture the preview's shape.
            final Camera.Size pictureSize = closestSize(parameters.getSupportedPictureSizes(),
                    (float) previewSize.width / previewSize.height);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }
        // Applied even when no size was found; that leaves the camera's current sizes.
        camera.setParameters(parameters);
    }

    /**
     * Sizes within 0.01 of the best ratio count as equal, and the largest area of them wins.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, float ratio) {
        // An empty list also ends with null, since best is never set.
        if (sizes == null) {
            return null;
        }
        // The first pass finds the smallest difference; the second takes the largest area within
        // 0.01 of it. For example, at 1.78 the sizes 1920x1080 and 1280x720 tie, and 1920x1080
        // wins.
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            bestDiff = Math.min(bestDiff, Math.abs((float) size.width / size.height - ratio));
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((float) size.width / size.height - ratio) <= bestDiff + 0.01f
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    public static boolean hasFrontAndBackCamera() {
        // Each lookup walks the camera list from id 0.
        return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0
                && findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
    }
}

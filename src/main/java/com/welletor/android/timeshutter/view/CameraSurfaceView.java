/*
 * Shows a camera preview on the view's own surface. It starts the preview when the surface appears
 * and restarts it whenever the surface changes. The camera is set from outside, and every callback
 * does nothing while it is null. Once the surface is destroyed, the view drops the camera and the
 * holder and stops receiving surface callbacks.
 */
package com.welletor.android.timeshutter.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.c.a.d;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public static final String TAG = CameraSurfaceView.class.getSimpleName();
    private SurfaceHolder holder;
    private Camera camera;

    public CameraSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);

        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Only records the camera. The preview starts on the next surfaceCreated or surfaceChanged,
     * not here.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "Error setting camera preview: " + e.getMessage());
                d.a(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || camera == null){
            // preview surface or camera does not exist
            return;
        }

        // stop preview before making changes
        try {
            // Stopping can fail if no preview is running yet. That failure is caught so the
            // restart below still runs.
            camera.stopPreview();
        } catch (Exception e){
            d.a(e);
        }

        try {
            // The display is bound again before the restart, so the preview follows the changed
            // surface.
            camera.setPreviewDisplay(holder);
            camera.startPreview();

        } catch (Exception e){
            Log.e(TAG, "Error starting camera preview: " + e.getMessage());
            d.a(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unregisters first, while the holder field is still set. Clearing the holder before this
        // would leave nothing to call removeCallback on.
        this.holder.removeCallback(this);
        this.camera = null;
        this.holder = null;
    }

}

package com.welletor.android.timeshutter;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part that Robolectric leaves out: two cameras, the camera feature, free space for the
 * app's storage and an H.264 encoder with frame-sized buffers. Nothing of the app's own work.
 */
public final class Phone {

    /** Input buffers big enough for a 1088 x 1088 YUV 4:2:0 frame. */
    private static final int ENCODER_INPUT_BYTES = 1088 * 1088 * 3 / 2;

    private Phone() {
    }

    public static void setUp(Application app) {
        // Each call takes the current camera count as its id, so the back camera is id 0 and the
        // front camera id 1.
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // 1 << 20 free blocks at 4 KiB each is 4 GiB.
        setFreeSpace(app, 1 << 20);
        // A stand-in encoder: each frame becomes one Annex-B access unit holding a sample of its bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(ENCODER_INPUT_BYTES,
                ENCODER_INPUT_BYTES / 64 + 8, (in, out) -> {
                    // Five bytes of start code and header, then one byte per full 64 input bytes.
                    // At most that is 1,775,616 / 64 = 27,744 bytes, inside the 27,752-byte output
                    // buffer.
                    out.put(new byte[]{0, 0, 0, 1, 0x65});
                    while (in.remaining() >= 64) {
                        out.put(in.get());
                        // Skips the rest of the 64-byte block after keeping its first byte.
                        in.position(in.position() + 63);
                    }
                    // Consumes a trailing remainder shorter than 64 bytes, so the whole frame
                    // counts as read.
                    in.position(in.limit());
                }));
    }

    /** Free blocks (4 KiB each) on the app's internal and external storage. */
    public static void setFreeSpace(Application app, int freeBlocks) {
        // The total is always 1 << 20 blocks, so freeBlocks above that would report more free
        // space than exists.
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, freeBlocks, freeBlocks);
        // With no external storage the directory is null, and only internal storage gets stats.
        if (app.getExternalFilesDir(null) != null) {
            ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, freeBlocks, freeBlocks);
        }
    }

    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
    }
}

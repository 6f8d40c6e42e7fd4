/*
 * Robolectric tests for the capture screen: shooting, framing and saving a photo, the guideline,
 * flash, focus and camera-switch buttons, the disk-full and pause paths, the gallery fallback
 * without a camera, orientation handling and the rotation formulas. ShadowShotCamera replaces
 * Camera.takePicture: it fires the shutter callback and, when its static jpeg is set, hands that
 * byte array to the JPEG callback. setUp prepares the phone, loads a 320 by 240 red-and-blue JPEG
 * tagged for a quarter turn into that field and inserts a new album. Tests launch CameraActivity
 * through start with the album as an extra, act through clicks and synthetic touches, then check
 * database rows, files and the activity result.
 */
package com.welletor.android.timeshutter.app.capture;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import com.welletor.android.timeshutter.Phone;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.model.CameraHelper;
import com.welletor.android.timeshutter.view.MultiTouchImageView;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.ShadowShotCamera.class)
public class CaptureTest {

    /**
     * Key for the album both in the launch intent and in the result intent the screen returns.
     */
    private static final String EXTRA_ALBUM = "com.welletor.android.timeshutter.extra.album";

    /** Robolectric's camera hands the JPEG callback no bytes; this one hands it the test's shot, if any. */
    @Implements(Camera.class)
    public static class ShadowShotCamera extends ShadowCamera {
        /**
         * Static, so every shadow instance sees the same shot; setUp reassigns it for each test,
         * and null leaves the JPEG callback uncalled.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // The raw callback is never called; the shutter callback always runs before the JPEG
            // one.
            shutter.onShutter();
            if (jpeg != null) {
                jpegCallback.onPictureTaken(jpeg, null);
            }
        }
    }

    private Application app;
    private Album album;

    @Before
    public void setUp() throws IOException {
        app = TestAlbums.setUpPhone();
        // A landscape shot that the camera marks for a quarter turn: its left (red) half goes on top.
        ShadowShotCamera.jpeg = Files.readAllBytes(jpeg("shot.jpg", 320, 240, ExifInterface.ORIENTATION_ROTATE_90).toPath());
        // The album is inserted with a null title and the current time as its creation date.
        album = TestAlbums.newAlbum(null);
        album.dateCreated = System.currentTimeMillis();
        TestAlbums.insert(album);
    }

    @Test
    public void shotCroppedAndSavedBecomesPhotoAndTemplate() {
        CameraActivity activity = shoot();
        // The first camera opened is id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        MultiTouchImageView view = (MultiTouchImageView) activity.findViewById(R.id.photo_image_view);
        float[] start = values(view);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // A one-finger drag of 30 px right and 20 px down moves the image matrix's translation by
        // the same amounts, within half a pixel.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 30, cy + 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 30, cy + 20));
        float[] dragged = values(view);
        assertEquals(start[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.5f);
        assertEquals(start[Matrix.MTRANS_Y] + 20, dragged[Matrix.MTRANS_Y], 0.5f);

        // Two fingers spread to twice their distance: the photo doubles in size.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 20, cy));
        // The pointer index is packed into the action: 1 shifted by ACTION_POINTER_INDEX_SHIFT
        // marks the second finger, here 40 px from the first.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                cx - 20, cy, cx + 20, cy));
        // Spreading the fingers from 40 px apart to 80 px apart doubles the scale.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy));
        float[] pinched = values(view);
        // Scale is read as the length of the matrix's transformed x axis, the hypot of MSCALE_X
        // and MSKEW_Y, so the check holds whether or not the matrix also turns the image a quarter
        // turn.
        assertEquals(2 * Math.hypot(start[Matrix.MSCALE_X], start[Matrix.MSKEW_Y]),
                Math.hypot(pinched[Matrix.MSCALE_X], pinched[Matrix.MSKEW_Y]), 0.01);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - 40, cy));

        click(activity, R.id.button_save);

        // Exactly one photo row is linked to the album after the save.
        List<Photo> photos = LocalContentDao.queryPhotos(app, "album_uid = ?", new String[]{album.uid}, null);
        assertEquals(1, photos.size());
        Photo photo = photos.get(0);
        assertEquals(1, photo.source);
        LocalPathManager paths = LocalPathManager.getInstance();
        // The original file keeps the shot's exact byte count.
        assertEquals(ShadowShotCamera.jpeg.length, new File(paths.getOriginalFilePath(photo)).length());
        // The crop keeps the framed square, upright: half the 240 px short side after the two-fold
        // pinch, red above and blue below.
        Bitmap cropped = BitmapFactory.decodeFile(paths.getCroppedFilePath(photo));
        assertEquals(120, cropped.getWidth());
        assertEquals(120, cropped.getHeight());
        // Pixels near the top centre and bottom centre are tested against loose bounds, above 200
        // and below 50, so JPEG noise does not fail them.
        assertTrue(Color.red(cropped.getPixel(60, 10)) > 200 && Color.blue(cropped.getPixel(60, 10)) < 50);
        assertTrue(Color.blue(cropped.getPixel(60, 110)) > 200 && Color.red(cropped.getPixel(60, 110)) < 50);
        // RenderScript refuses on this host, so no guideline is written.
        assertFalse(new File(paths.getEdgeImageFilePath(photo)).exists());
        // The first photo saved to an album becomes its template.
        assertEquals(photo.uid, LocalContentDao.getAlbumByUid(app, album.uid).templateUid);

        // Saving finishes the screen with RESULT_OK and hands back the album, already carrying the
        // new template uid.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Album returned = shadowOf(activity).getResultIntent().getParcelableExtra(EXTRA_ALBUM);
        assertEquals(photo.uid, returned.templateUid);
    }

    @Test
    public void laterShotKeepsFirstPhotoAsTemplateAndCyclesGuideline() {
        click(shoot(), R.id.button_save);
        // Re-read from the database, since the save updates the stored album, not the test's copy.
        album = LocalContentDao.getAlbumByUid(app, album.uid);
        String template = album.templateUid;

        CameraActivity activity = start();
        CameraPreviewFragment preview = preview(activity);
        // The guideline intensity starts at 0.5, and each click steps it to 1, then 0, then back
        // to 0.5.
        for (float intensity : new float[]{0.5f, 1f, 0f, 0.5f}) {
            assertEquals(intensity, preview.guidelineController.intensity, 0f);
            click(activity, R.id.button_guideline_intensity);
        }
        // This shot reuses the jpeg that setUp loaded.
        click(activity, R.id.button_shutter);
        click(activity, R.id.button_save);
        assertEquals(2, LocalContentDao.countPhotosInAlbum(app, album.uid));
        // A later photo leaves the template on the first one.
        assertEquals(template, LocalContentDao.getAlbumByUid(app, album.uid).templateUid);
    }

    @Test
    public void flashCyclesSwitchOpensOtherCameraAndFullDiskRefusesShot() {
        CameraActivity activity = start();
        CameraPreviewFragment preview = preview(activity);
        // The flash starts on auto, and each click steps it to off, then on, then auto again.
        for (String mode : new String[]{"auto", "off", "on", "auto"}) {
            assertEquals(mode, preview.flashController.camera.getParameters().getFlashMode());
            click(activity, R.id.button_flash_toggle);
        }

        // A tap on the preview's centre focuses the camera there.
        View container = activity.findViewById(R.id.preview_container);
        float x = container.getWidth() / 2f, y = container.getHeight() / 2f;
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        Camera back = preview.flashController.camera;
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
        Rect area = back.getParameters().getFocusAreas().get(0).rect;
        // Camera focus areas use a grid from -1000 to 1000 on each axis, so the preview's centre
        // maps to 0, 0; two units of slack absorb rounding.
        assertEquals(0, area.centerX(), 2);
        assertEquals(0, area.centerY(), 2);

        // Switching opens camera id 1 and sets its display orientation to 90.
        click(activity, R.id.button_switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(preview.flashController.camera).getDisplayOrientation());

        // With no free space, the shutter opens the disk warning dialog and the screen never
        // reaches the crop view.
        Phone.setFreeSpace(app, 0);
        click(activity, R.id.button_shutter);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("DiskSpaceWarningDialog"));
        assertNull(activity.findViewById(R.id.photo_image_view));
    }

    @Test
    public void shutterLeftWaitingByAPauseWorksAgainAfterResume() {
        // With no shot, the JPEG callback never fires, so the shutter stays disabled after its
        // click.
        ShadowShotCamera.jpeg = null;
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, intent()).setup();
        ShadowLooper.idleMainLooper();
        View shutter = screen.get().findViewById(R.id.button_shutter);
        TestAlbums.click(shutter);
        assertFalse(shutter.isEnabled());
        // Pausing and resuming re-enables the shutter even though no picture arrived.
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shutter.isEnabled());
    }

    @Test
    public void withoutCameraGalleryPickGoesToCrop() throws Exception {
        // Without any camera feature, setup itself launches a gallery pick for any image type.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, false);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, intent()).setup();
        CameraActivity activity = screen.get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A portrait 240 by 320 file with normal orientation, so the crop view keeps its 240 px
        // width unturned.
        File file = jpeg("picked.jpg", 240, 320, ExifInterface.ORIENTATION_NORMAL);
        // The pick result carries the file as a file Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        MultiTouchImageView crop = (MultiTouchImageView) activity.findViewById(R.id.photo_image_view);
        assertEquals(240, crop.getDrawable().getIntrinsicWidth());

        // Turned, the screen keeps its crop step and asks for no second pick.
        activity = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        crop = (MultiTouchImageView) activity.findViewById(R.id.photo_image_view);
        assertEquals(240, crop.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void pickedFileThatIsNoImageGetsNoCropAndNoPhoto() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, false);
        CameraActivity activity = start();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(app.getCacheDir(), "notes.jpg");
        // Plain text under a .jpg name, so only decoding can reject it.
        Files.write(file.toPath(), "not a picture".getBytes(StandardCharsets.US_ASCII));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        // Rejection shows the unsupported-file toast and adds no crop view and no photo row.
        assertEquals(app.getString(R.string.file_type_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.photo_image_view));
        assertEquals(0, LocalContentDao.countPhotosInAlbum(app, album.uid));
    }

    @Test
    public void flatLyingPhoneKeepsTheLastRotation() {
        CameraPreviewFragment preview = preview(start());
        // The listener is a private field, read by reflection.
        CameraOrientationListener listener = ReflectionHelpers.getField(preview, "orientationListener");
        // A 90 degree reading followed by ORIENTATION_UNKNOWN, which a phone lying flat reports,
        // leaves the camera's rotation parameter at 180 and the mask image turned to 270, the
        // values the 90 degree reading set.
        listener.onOrientationChanged(90);
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(180, preview.flashController.camera.getParameters().getInt("rotation"));
        assertEquals(270, preview.maskView.getCenterImageView1().getRotation(), 0f);
    }

    @Test
    public void cameraRotations() {
        int back = Camera.CameraInfo.CAMERA_FACING_BACK, front = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // For the back camera the results fit the sensor angle plus the device angle rounded to a
        // quarter turn: 90 + 0 gives 90, and 80 counts as 90, giving 180.
        assertEquals(90, CameraHelper.computeCameraRotation(0, back, 90));
        assertEquals(180, CameraHelper.computeCameraRotation(80, back, 90));
        // For the front camera they fit the sensor angle minus the device angle: 270 − 0 gives
        // 270, and 270 − 90 gives 180.
        assertEquals(270, CameraHelper.computeCameraRotation(0, front, 270));
        assertEquals(180, CameraHelper.computeCameraRotation(90, front, 270));
        // Here a second argument of 0 leaves back sensor 90 at 90 and turns front sensor 270 into
        // 360 − 270 = 90, while a value of 1 brings both to 0.
        assertEquals(90, CameraHelper.computeDisplayRotation(0, back, 90));
        assertEquals(0, CameraHelper.computeDisplayRotation(1, back, 90));
        assertEquals(90, CameraHelper.computeDisplayRotation(0, front, 270));
        assertEquals(0, CameraHelper.computeDisplayRotation(1, front, 270));
    }

    private Intent intent() {
        // Passes the album itself as a parcelable extra under EXTRA_ALBUM.
        return new Intent(app, CameraActivity.class).putExtra(EXTRA_ALBUM, album);
    }

    private CameraActivity start() {
        // setup runs create, start and resume; idling lets posted camera work finish before a test
        // acts.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private CameraActivity shoot() {
        CameraActivity activity = start();
        // With the default jpeg set, the shutter click leaves the screen on its crop step.
        click(activity, R.id.button_shutter);
        return activity;
    }

    private static CameraPreviewFragment preview(Activity activity) {
        // Found by the fragment's own tag in the platform fragment manager.
        return (CameraPreviewFragment) activity.getFragmentManager().findFragmentByTag(CameraPreviewFragment.tag);
    }

    private static void click(Activity activity, int id) {
        // Looks up the view by id on each call, so a view that appears after a step change is
        // found afresh.
        TestAlbums.click(activity.findViewById(id));
    }

    /** A JPEG whose left half is red and right half blue, with the EXIF orientation given. */
    private File jpeg(String name, int width, int height, int orientation) throws IOException {
        // saveAttributes rewrites the file in place with the new orientation tag; the pixels stay
        // as saved.
        File file = TestAlbums.save(TestAlbums.halves(width, height), name, Bitmap.CompressFormat.JPEG, 90);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static float[] values(MultiTouchImageView view) {
        // Nine values in row-major order, indexed with the Matrix constants such as MTRANS_X.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x, y pairs, one per pointer; a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow their index, 0 for the first finger and 1 for the second,
            // matching the index packed into POINTER_DOWN.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, meta and button state are 0, precision is 1 on both
        // axes, and device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

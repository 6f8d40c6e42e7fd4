/*
 * Runs the capture flow for one album. The album comes from a parcelable intent extra or, if that
 * is absent, from a lookup by uid; with neither, the activity finishes. With a camera it shows the
 * preview fragment, and without one it opens a gallery picker. Both paths lead to onPhotoCaptured,
 * which pushes a crop step onto the back stack. Saving the crop calls onCropFinished, which
 * returns album and photo as the activity result and finishes, while finishIfEmpty closes the
 * activity only when the container holds no fragment.
 */
package com.welletor.android.timeshutter.app.capture;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welletor.android.timeshutter.app.BaseActivity;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.model.PhotoImporter;
import com.welletor.icv.android.ourtimes.R;

import java.io.IOException;

public class CameraActivity extends BaseActivity implements OnCropFinishedListener, PhotoCaptureListener {

    public static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Request code given to startActivityForResult in pickImageFromGallery, so onActivityResult
     * can tell the picker's result from any other.
     */
    static final int REQUEST_SELECT_PICTURE = 269375;

    /**
     * Album the new photo belongs to, set once in onCreate and handed to the preview fragment, the
     * importer and the crop step; it is non-null past onCreate's check.
     */
    Album album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);
        album = getIntent().getParcelableExtra("com.welletor.android.timeshutter.extra.album");
        if (album == null) {
            // The uid lookup runs only when no parcelable album was passed, so a caller may send
            // either extra.
            String uid = getIntent().getStringExtra("com.welletor.android.timeshutter.extra.album_uid");
            album = LocalContentDao.getAlbumByUid(this, uid);
        }
        // If neither extra resolves to an album, the activity closes before any fragment or picker
        // is started.
        if (album == null) {
            finish();
            return;
        }

        PackageManager pm = getPackageManager();
        boolean hasCamera;
        // FEATURE_CAMERA_ANY exists only from JELLY_BEAN_MR1, so older devices test the back and
        // front camera features separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } else {
            hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }

        if (hasCamera) {
            // On recreation the fragment manager restores the preview fragment itself, and adding
            // it again would stack a second preview in the container.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction()
                        .add(R.id.container, CameraPreviewFragment.newInstance(album), CameraPreviewFragment.tag)
                        .commit();
            }
            // Dim the system bars over the preview
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (savedInstanceState == null) {
            // Without a camera, go straight to the gallery picker, once: a recreated activity
            // still awaits its result or shows the crop step.
            pickImageFromGallery();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The lookup only gates the call: onHostFocusChanged is static and is invoked only while a
        // preview fragment is attached, which means only on the camera path.
        CameraPreviewFragment frag = (CameraPreviewFragment) getFragmentManager().findFragmentByTag(CameraPreviewFragment.tag);
        if (frag != null) {
            CameraPreviewFragment.onHostFocusChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are passed on to super. A picker closed without an
        // image ends the capture when no camera preview is shown.
        if (requestCode == REQUEST_SELECT_PICTURE) {
            switch (resultCode) {
                case RESULT_OK:
                    Uri imageUri = data.getData();
                    String mimeType = getContentResolver().getType(imageUri);
                    // A null MIME type, where the provider reports none, is still tried as an
                    // image. A known non-image type such as "video/mp4" only shows a toast and
                    // leaves the activity open, while "image/png" passes.
                    if (mimeType == null || mimeType.startsWith("image")) {
                        try {
                            // The importer reads the bytes and fills the photo metadata, then
                            // photo and bytes go through the same onPhotoCaptured path a camera
                            // shot takes.
                            PhotoImporter cropper = new PhotoImporter(this, album);
                            cropper.loadImageData(imageUri);
                            cropper.fillPhotoMetadata();

                            onPhotoCaptured(album, cropper.getPhoto(), cropper.getImageData());
                        } catch (IOException e) {
                            com.c.a.d.a(e);
                            // Nothing was read: without a camera preview, nothing is left to show.
                            finishIfEmpty();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.file_type_not_supported),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // The picker was cancelled.
                    finishIfEmpty();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Implements {@link OnCropFinishedListener}
     */
    @Override
    public final void onCropFinished(Album album, Photo photo) {
        Intent result = new Intent();
        // The album is returned under the same key onCreate reads it from, next to the photo
        // extra.
        result.putExtra("com.welletor.android.timeshutter.extra.album", album);
        result.putExtra("com.welletor.android.timeshutter.extra.photo", photo);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Implements {@link PhotoCaptureListener}
     */
    @Override
    public final void onPhotoCaptured(Album album, Photo photo, byte[] data) {
        CropFragment crop = CropFragment.newInstance(album, photo);
        // The bytes are set on a field rather than the arguments bundle, so they live with this
        // fragment instance, which CropFragment retains across recreation; they must be set before
        // its view is created, because onCreateView decodes them.
        crop.jpegData = data;

        // Because the crop is added to the back stack, back or cancel pops it and returns to the
        // preview. Without a camera the container was empty before, so popping empties it again.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, crop)
                .addToBackStack(null)
                .commit();
    }

    private void finishIfEmpty() {
        // The container holds either the preview or the crop step, so an empty container means
        // nothing is left on screen.
        if (getFragmentManager().findFragmentById(R.id.container) == null) {
            finish();
        }
    }

    final void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }
}

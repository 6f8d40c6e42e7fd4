/*
 * Runs the camera capture screen: it opens the camera once the preview surface has been laid out
 * after each resume and releases it on every pause, storing the camera facing, flash mode and
 * guideline intensity in shared preferences across pauses. Touches on the preview container go
 * through a GestureDetector, where a horizontal drag changes the guideline intensity and a single
 * tap sets a focus and metering area. The shutter disables the controls, takes a picture and
 * passes the JPEG bytes with a new Photo to the host activity through PhotoCaptureListener. The
 * sub-controllers keep the flash, facing, focus and guideline state in package-visible fields that
 * this fragment reads and writes directly, and openCamera and releaseCamera hand the current
 * Camera to each of them.
 */
package com.welletor.android.timeshutter.app.capture;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.animation.CellAnimator;
import com.welletor.android.timeshutter.animation.FadeOutRunnable;
import com.welletor.android.timeshutter.app.DiskSpaceWarningDialog;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.model.CameraHelper;
import com.welletor.android.timeshutter.view.CameraSurfaceView;
import com.welletor.android.timeshutter.view.CropMaskView;
import com.welletor.android.timeshutter.view.FixedAspectRatioFrameLayout;
import com.welletor.icv.android.ourtimes.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreviewFragment extends Fragment
        implements View.OnClickListener, View.OnTouchListener {
    public static final String tag = CameraPreviewFragment.class.getSimpleName();

    CameraSurfaceView surfaceView;
    FixedAspectRatioFrameLayout previewContainer;
    CropMaskView maskView;
    private ImageButton shutterButton;
    ImageButton switchCameraButton;
    ImageButton flashToggleButton;
    ImageButton guidelineIntensityButton;
    private ImageButton galleryButton;
    ProgressBar intensityBar;
    ImageView autoFocusView;

    /**
     * The one open camera; null after releaseCamera or when openCamera could not open the
     * requested id.
     */
    private Camera camera;
    MediaActionSound shutterSound;
    Album album;
    /**
     * Set to the host activity in onAttach and cleared in onDetach, so a picture that arrives
     * after detaching is not delivered.
     */
    PhotoCaptureListener callback;

    // sub-controllers
    CropIntensityController guidelineController;
    private CameraOrientationListener orientationListener;
    ShutterButtonController cameraFacingController;
    FlashController flashController;
    FocusManager tapFocusController;

    private GestureDetector gestureDetector;
    /**
     * Scroll and tap handling only; onTouch forwards every event of the preview container here.
     */
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true; // always continue tracking this gesture
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags only change the intensity when the album has a template (dirty is set in
            // onCreateView); the first scroll event of a drag fades the progress bar in, and
            // onTouch clears animate on ACTION_UP so the next drag fades it in again.
            if (guidelineController.dirty) {
                if (!guidelineController.animate) {
                    guidelineController.animate = true;
                    CellAnimator.fadeIn(guidelineController.progressBar);
                }
                // distanceX is the previous x minus the current x, so a drag to the right gives a
                // negative value and raises the intensity, scaled by unitSize; for example
                // distanceX -40 with a unitSize of 2 adds 0.15.
                guidelineController.setIntensity(guidelineController.intensity - distanceX / guidelineController.unitSize * 0.0075f);
                guidelineController.updateViews(false);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The focus maths below uses the tap position relative to the preview container,
            // shifted by the screen offset between that container and focusView.
            FocusManager focusManager = tapFocusController;
            if (focusManager.camera != null && focusManager.focusSupported) {
                focusManager.focusView.getLocationOnScreen(focusManager.focusLocation);
                focusManager.focusContainer.getLocationOnScreen(focusManager.meteringLocation);
                // map the tap to camera coordinates (-1000..1000), rotated by 90 degrees
                int areaWidth = Math.round(focusManager.focusSize * 2000.0F / focusManager.focusView.getHeight());
                // Width and height swap because the camera frame is rotated 90 degrees to the
                // view; with focusSize 100 and a focusView 1000 px tall the area is 200 camera
                // units wide.
                int areaHeight = Math.round(focusManager.focusSize * 2000.0F / focusManager.focusView.getWidth());
                // The view's y axis becomes camera x and the negated view x becomes camera y, both
                // scaled to the -1000..1000 range; a tap at focusView's vertical centre gives
                // centerX 0, one at its left edge gives centerY +1000.
                int centerX = Math.round((e.getY() + focusManager.meteringLocation[1] - focusManager.focusLocation[1]
                        - focusManager.focusView.getHeight() / 2) * 2000.0F / focusManager.focusView.getHeight());
                int centerY = Math.round((-(e.getX() + focusManager.meteringLocation[0] - focusManager.focusLocation[0])
                        + focusManager.focusView.getWidth() / 2) * 2000.0F / focusManager.focusView.getWidth());
                Rect rect = new Rect(centerX - areaWidth / 2, centerY - areaHeight / 2,
                        areaWidth / 2 + centerX, areaHeight / 2 + centerY);
                // Rect.inset shrinks both opposite edges, which keeps the area centred while
                // reducing an area wider or taller than the 2000-unit camera range.
                if (rect.width() > 2000) {
                    rect.inset(rect.width() - 2000, 0);
                }
                if (rect.height() > 2000) {
                    rect.inset(0, rect.height() - 2000);
                }
                // Each overflowing edge is handled by moving the whole rectangle back inside
                // -1000..1000 with offsetTo, which keeps its size; a rect from -1100 to -900
                // becomes -1000 to -800.
                if (rect.left < -1000) {
                    rect.offsetTo(-1000, rect.top);
                }
                if (rect.top < -1000) {
                    rect.offsetTo(rect.left, -1000);
                }
                if (rect.bottom > 1000) {
                    rect.offsetTo(rect.left, 1000 - rect.height());
                }
                if (rect.right > 1000) {
                    rect.offsetTo(1000 - rect.width(), rect.top);
                }

                // move the focus indicator to the tapped point and animate it
                int touchX = Math.round(e.getX());
                int touchY = Math.round(e.getY());
                // Margins on all four sides centre the indicator on the touch point; the right and
                // bottom margins are measured from the focus container's size.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) focusManager.focusIndicator.getLayoutParams();
                layoutParams.setMargins(touchX - focusManager.focusIndicator.getWidth() / 2,
                        touchY - focusManager.focusIndicator.getHeight() / 2,
                        focusManager.focusContainer.getWidth() - touchX - focusManager.focusIndicator.getWidth() / 2,
                        focusManager.focusContainer.getHeight() - touchY - focusManager.focusIndicator.getHeight() / 2);
                focusManager.focusIndicator.setLayoutParams(layoutParams);
                // The indicator starts twice its size and transparent, then shrinks in over 200
                // ms; ViewPropertyAnimator starts by itself, and FocusHideTask runs when the
                // animation ends.
                focusManager.focusIndicator.setScaleX(2.0F);
                focusManager.focusIndicator.setScaleY(2.0F);
                focusManager.focusIndicator.setAlpha(0.0F);
                focusManager.focusIndicator.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(200L)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new FocusHideTask(focusManager));

                if (focusManager.camera != null && focusManager.focusSupported) {
                    focusManager.focusAreas.clear();
                    focusManager.meteringAreas.clear();
                    // Any running focus is cancelled before the new areas are set, and the lists
                    // are cleared first so each tap sends exactly one area.
                    focusManager.camera.cancelAutoFocus();
                    Camera.Parameters parameters = focusManager.camera.getParameters();
                    if (focusManager.meteringSupported) {
                        // 1000 is the largest weight Camera.Area accepts; metering is only set
                        // when the camera reports support for it.
                        focusManager.meteringAreas.add(new Camera.Area(rect, 1000));
                        parameters.setMeteringAreas(focusManager.meteringAreas);
                    }
                    // Focus mode "auto" is required for a single autoFocus call to use the focus
                    // areas; the result goes to focusManager as the AutoFocusCallback.
                    parameters.setFocusMode("auto");
                    focusManager.focusAreas.add(new Camera.Area(rect, 1000));
                    parameters.setFocusAreas(focusManager.focusAreas);
                    focusManager.camera.setParameters(parameters);
                    focusManager.camera.autoFocus(focusManager);
                }
            }
            return true;
        }
    };
    
    /**
     * The album travels as a Parcelable in the arguments so it survives fragment re-creation;
     * onCreate reads it back with the same key.
     */
    public static CameraPreviewFragment newInstance(Album album) {
        final CameraPreviewFragment fragment = new CameraPreviewFragment();
        final Bundle args = new Bundle();
        args.putParcelable("com.welletor.android.timeshutter.extra.album", album);
        fragment.setArguments(args);
        return fragment;
    }

    public CameraPreviewFragment() {}
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PhotoCaptureListener, otherwise this cast throws
        // ClassCastException.
        callback = (PhotoCaptureListener) activity;
        gestureDetector = new GestureDetector(activity, gestureListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is no album to add photos to, so the hosting activity is closed.
        if (getArguments() != null) {
            album = getArguments().getParcelable("com.welletor.android.timeshutter.extra.album");
        } else {
            getActivity().finish();
        }
        // Both sounds are loaded ahead of time so playing them during capture has no load delay;
        // onDestroy releases them.
        shutterSound = new MediaActionSound();
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
        shutterSound.load(MediaActionSound.FOCUS_COMPLETE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_live_preview, container, false);
        
        shutterButton = (ImageButton) view.findViewById(R.id.button_shutter);
        switchCameraButton = (ImageButton) view.findViewById(R.id.button_switch_camera);
        guidelineIntensityButton = (ImageButton) view.findViewById(R.id.button_guideline_intensity);
        flashToggleButton = (ImageButton) view.findViewById(R.id.button_flash_toggle);
        previewContainer = (FixedAspectRatioFrameLayout) view.findViewById(R.id.preview_container);
        galleryButton = (ImageButton) view.findViewById(R.id.button_select_from_gallery);
        surfaceView = (CameraSurfaceView) previewContainer.findViewById(R.id.surface);
        maskView = (CropMaskView) previewContainer.findViewById(R.id.mask_view);
        intensityBar =(ProgressBar) view.findViewById(R.id.templateIntensityBar);
        autoFocusView = (ImageView) view.findViewById(R.id.auto_focus_view);

        shutterButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        flashToggleButton.setOnClickListener(this);
        guidelineIntensityButton.setOnClickListener(this);
        previewContainer.setOnTouchListener(this);
        
        guidelineController = new CropIntensityController(this);
        orientationListener = new CameraOrientationListener(getActivity(), maskView);
        cameraFacingController = new ShutterButtonController(this);
        flashController = new FlashController(this);
        tapFocusController = new FocusManager(this);

       // setup guideline
       if (album.templateUid != null && LocalContentDao.loadAlbumTemplate(getActivity(), album)) {
            // load the template graphics
            ImageLoader.getInstance().displayImage(LocalPathManager.getInstance().getEdgeImageFileUrl(album.template),
                    new ImageViewAware(maskView.getCenterImageView1()), ImageConfig.noDiskOptions, new ImageSize(ImageConfig.getMediumThumbnailSize(), ImageConfig.getMediumThumbnailSize()), null, null);

            // The template's edge image and its cropped image go into the two centre image views
            // of the mask, which CameraOrientationListener rotates with the device.
            ImageLoader.getInstance().displayImage(LocalPathManager.getInstance().getCroppedFileUrl(album.template),
                    new ImageViewAware(maskView.getCenterImageView2()), ImageConfig.defaultOptions, new ImageSize(ImageConfig.getMediumThumbnailSize(), ImageConfig.getMediumThumbnailSize()), null, null);
        }
        // The intensity button and the drag and tap intensity handling are active exactly when the
        // album has a non-empty template uid, even if loading its graphics failed.
        guidelineController.intensityButton.setVisibility(TextUtils.isEmpty(album.templateUid) ? View.INVISIBLE : View.VISIBLE);
        guidelineController.dirty = !TextUtils.isEmpty(album.templateUid);
        
        return view;
    }

    @Override
    public void onDestroy() {
        // Frees the sounds loaded in onCreate.
        shutterSound.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // restore previous states
        final SharedPreferences preferences =
                getActivity().getSharedPreferences("com.welletor.android.timeshutter.shared_preference", Context.MODE_PRIVATE);
        // The back camera and a 0.5 intensity are the defaults on first launch; a null flash mode
        // is replaced by openCamera with a mode the camera supports.
        cameraFacingController.state =
                preferences.getInt("com.welletor.android.timeshutter.camera_facing_key", Camera.CameraInfo.CAMERA_FACING_BACK);
        flashController.mode = preferences.getString("com.welletor.android.timeshutter.flash_mode_key", null);
        guidelineController.intensity = preferences.getFloat("com.welletor.android.timeshutter.guideline_intensity_key", 0.5f);
        // A capture cut short by the last pause never re-enabled them.
        setControlsEnabled(true);

        // Opening the camera waits for the next layout pass of the surface; the listener removes
        // itself first so the camera opens once per resume rather than on every later layout.
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                openCamera();
                flashController.updateIcon();
                cameraFacingController.button.setVisibility(
                        cameraFacingController.enabled ? View.VISIBLE : View.INVISIBLE);
                // updateViews runs after openCamera so the guideline reflects the intensity
                // restored above.
                guidelineController.updateViews(false);
            }
        });
    }

    public static void onHostFocusChanged() {}

    @Override
    public void onPause() {
        // Preferences are written before releaseCamera, while the flash controller still holds the
        // mode chosen for the current camera.
        SharedPreferences.Editor preferences = getActivity()
                .getSharedPreferences("com.welletor.android.timeshutter.shared_preference", Context.MODE_PRIVATE)
                .edit();

        // save states
        if (flashController.mode != null) {
            // A null mode, as on a camera without flash, is not written, which keeps the mode
            // stored for the other camera.
            preferences.putString("com.welletor.android.timeshutter.flash_mode_key", flashController.mode);
        }
        preferences.putFloat("com.welletor.android.timeshutter.guideline_intensity_key", guidelineController.intensity);
        preferences.putInt("com.welletor.android.timeshutter.camera_facing_key", cameraFacingController.state);
        preferences.apply(); // asynchronous storing, without ACK
        // The camera is released on every pause; onResume opens it again, so no other app is
        // blocked while this screen is hidden.
        releaseCamera();
        super.onPause();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_shutter:
            // Both the shutter and the gallery import check free space first and show a dialog
            // instead of continuing.
            if (!FileUtils.hasEnoughSpace()) {
                DiskSpaceWarningDialog.newInstance().show(getFragmentManager(), "DiskSpaceWarningDialog");
                return ;
            }

            // The controls stay disabled until onPictureTaken, or the next onResume after a pause
            // dropped the camera, re-enables them, which blocks a second capture meanwhile.
            if (camera != null) {
                setControlsEnabled(false);
                // Only the JPEG callback is given; the raw callback is null, and the shutter
                // callback plays the click sound.
                camera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // The in-memory image cache is cleared so thumbnails of this album are
                        // reloaded with the new picture.
                        ImageLoader.getInstance().getMemoryCache().clear();
                        // create a photo object for newly captured picture
                        final Photo photo = new Photo();
                        // Added and taken dates share one timestamp; dateTrashed -1 is used for a
                        // photo that is not in the trash.
                        final long now = System.currentTimeMillis();
                        photo.uid = ShutterUtils.generateUuidString();
                        photo.dateAdded = now;
                        photo.dateTaken = now;
                        photo.dateTrashed = -1L;
                        photo.albumUid = album.uid;
                        photo.onDisk = true;
                        // The photo source is 2 for the front camera, 1 for the back camera and 0
                        // for any other facing value.
                        if (cameraFacingController.state == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            photo.source = 2;
                        } else if (cameraFacingController.state == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            photo.source = 1;
                        } else {
                            photo.source = 0;
                        }
                        // callback is null once the fragment is detached, in which case the
                        // picture data is dropped.
                        if (callback != null) {
                            callback.onPhotoCaptured(album, photo, data);
                        }
                        setControlsEnabled(true);
                    }
                });
            }
            break;

        case R.id.button_switch_camera:
            // must store flashing mode for camera facing is about to switch
            SharedPreferences flashPreferences = flashController.fragment.getActivity()
                    .getSharedPreferences("com.welletor.android.timeshutter.shared_preference", Context.MODE_PRIVATE);
            // Storing a non-null mode and reading it back keeps the current mode; a null mode is
            // replaced by the last stored one, so moving from a flashless front camera back to the
            // rear one restores its earlier flash mode.
            if (flashController.mode != null) {
                flashPreferences.edit().putString("com.welletor.android.timeshutter.flash_mode_key", flashController.mode).apply();
            }
            // load flash mode values; openCamera then checks the mode against the new camera
            flashController.mode = flashController.fragment.getActivity()
                    .getSharedPreferences("com.welletor.android.timeshutter.shared_preference", Context.MODE_PRIVATE)
                    .getString("com.welletor.android.timeshutter.flash_mode_key", null);
            // Switching only happens when the facing controller reports that it is enabled; the
            // camera is released before the other one is opened, since both cannot be open at
            // once.
            if (cameraFacingController.enabled) {
                if (cameraFacingController.state == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraFacingController.state = Camera.CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    cameraFacingController.state = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                cameraFacingController.fragment.releaseCamera();
                cameraFacingController.fragment.openCamera();
            }
            break;

        case R.id.button_flash_toggle:
            // cycle to the next supported flash mode
            if (flashController.camera != null && flashController.mode != null
                    && !flashController.supportedModes.isEmpty()) {
                // supportedModes is ordered auto, off, on, so each tap steps auto to off to on and
                // wraps back to auto; the new mode is shown and written to the camera at once.
                int index = flashController.supportedModes.indexOf(flashController.mode);
                flashController.mode = flashController.supportedModes.get((index + 1) % flashController.supportedModes.size());
                flashController.updateIcon();
                flashController.applyToCamera();
            }
            break;

        case R.id.button_guideline_intensity:
            if (guidelineController.dirty) {
                // Each tap cycles the intensity through three steps: 0.0 to 0.5, 0.5 to 1.0, and
                // 1.0 to 0.0, with values in between picking the nearest next step.
                guidelineController.setIntensity(
                        (guidelineController.intensity <= 0.3333f ? 0.5f :
                                (guidelineController.intensity > 0.6667f ? 0.0f : 1.0f))
                );
                guidelineController.updateViews(true);
                // The progress bar fades in over 200 ms and FadeOutRunnable takes it out again
                // after the animation.
                View view2 = this.guidelineController.progressBar;
                view2.animate().setStartDelay(0L).alpha(1.0F).setDuration(200L)
                        .withEndAction(new FadeOutRunnable(view2))
                        .start();
            }
            break;

        case R.id.button_select_from_gallery:
            if (!FileUtils.hasEnoughSpace()) {
                DiskSpaceWarningDialog.newInstance().show(getFragmentManager(), "DiskSpaceWarningDialog");
                return ;
            }
            ((CameraActivity) getActivity()).pickImageFromGallery();
            break;
        
        default:
            // Clicks from any other view are ignored.
            return ;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // dismiss all user interfaces
        if (guidelineController.dirty && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Ending the drag resets animate so the next drag fades the bar in again; the bar only
            // fades out if it is visible.
            guidelineController.animate = false;
            if (guidelineController.progressBar.getAlpha() > 0.0f) {
                CellAnimator.fadeOut(guidelineController.progressBar);
            }
        }
        // Every event, including ACTION_UP, still reaches the GestureDetector so taps and scrolls
        // are recognised.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case CameraActivity.REQUEST_SELECT_PICTURE:
                // Only successful picks are forwarded to the activity; cancelled picks are
                // dropped, and other request codes go to the default handling.
                if (resultCode == Activity.RESULT_OK) {
                    // pass to parent to handle
                    ((CameraActivity) getActivity()).onActivityResult(requestCode, resultCode, intent);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Opens the camera facing cameraFacingController.state and hands it to the flash, orientation
     * and focus controllers; callers must call releaseCamera first when a camera is already open.
     */
    public final void openCamera() {
        final int cameraId = CameraHelper.findCameraIdByFacing(cameraFacingController.state);
        camera = CameraHelper.openCamera(cameraId);
        if (camera == null) {
            // On failure the controllers keep the null camera set by releaseCamera, so flash
            // toggles and taps do nothing.
            com.c.a.d.a(new Exception("Cannot open camera with id: " + cameraId));
        } else { // camera is initialized successfully
            // The facing and sensor orientation from CameraInfo drive both the display rotation
            // here and the picture rotation in CameraOrientationListener.
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            
            flashController.camera = camera;
            // collect the supported flash modes and keep the current mode valid
            if (flashController.camera != null) {
                List<String> supportedFlashModes = flashController.camera.getParameters().getSupportedFlashModes();
                // Only auto, off and on are kept, in that order, which fixes the cycle order used
                // by the flash button.
                flashController.supportedModes = new ArrayList<>(3);
                if (supportedFlashModes != null) {
                    if (supportedFlashModes.contains("auto")) {
                        flashController.supportedModes.add("auto");
                    }
                    if (supportedFlashModes.contains("off")) {
                        flashController.supportedModes.add("off");
                    }
                    if (supportedFlashModes.contains("on")) {
                        flashController.supportedModes.add("on");
                    }
                    // A camera whose only mode is off is treated as having no flash at all, which
                    // leaves the list empty and the mode null.
                    if (supportedFlashModes.size() == 1 && "off".equals(supportedFlashModes.get(0))) {
                        flashController.supportedModes.clear();
                    }
                }
                // A mode the camera cannot use falls back to auto when available, otherwise to the
                // first supported mode, so applyToCamera never sets an unsupported mode.
                if (!flashController.supportedModes.contains(flashController.mode)) {
                    if (flashController.supportedModes.isEmpty()) {
                        flashController.mode = null;
                    } else if (flashController.supportedModes.contains("auto")) {
                        flashController.mode = "auto";
                    } else {
                        flashController.mode = flashController.supportedModes.get(0);
                    }
                }
            }
            flashController.applyToCamera();
            flashController.updateIcon();
            
            // resize the preview container according to its recommended size
            final Display display = getActivity().getWindowManager().getDefaultDisplay();
            final Point displaySize = new Point();
            display.getSize(displaySize);

            // Preview and picture sizes are chosen for the display size before the preview size is
            // read back.
            CameraHelper.configureSizes(camera, displaySize.x, displaySize.y);
            final Camera.Size previewSize = camera.getParameters().getPreviewSize();
            // Camera sizes are given in landscape, so height over width gives the portrait ratio;
            // a 1920x1080 preview gives 0.5625.
            previewContainer.setAspectRatio((float)previewSize.height / (float)previewSize.width);
            
            // give the size parameters to surfaceView and start preview
            surfaceView.setCamera(camera);
            // The surface must be attached before startPreview; a failure is reported and the
            // preview is still started.
            try { camera.setPreviewDisplay(surfaceView.getHolder()); }
            catch (IOException e) { com.c.a.d.a(e); }

            // The preview is rotated from the window rotation and the camera's facing and sensor
            // angle so it appears upright on screen.
            int displayOrientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            camera.setDisplayOrientation(CameraHelper.computeDisplayRotation(displayOrientation, cameraInfo.facing, cameraInfo.orientation));
            camera.startPreview();

            // detect device rotation and apply transformation to the camera
            orientationListener.camera = camera;
            orientationListener.cameraInfo = cameraInfo;
            // enable also applies the rotation for the last known device orientation at once,
            // because cameraInfo has been set just above.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            // The focus manager receives the camera last, after the preview has started.
            tapFocusController.setCamera(camera);
        }
    }

    private void releaseCamera() {
        // The camera and its info are cleared before disabling, so any orientation callback still
        // in flight returns early instead of touching a released camera.
        orientationListener.camera = null;
        orientationListener.cameraInfo = null;
        orientationListener.disable();

        flashController.camera = null;
        tapFocusController.setCamera(null);
        // The preview is stopped before release, and the field is cleared so onClick and
        // openCamera see that no camera is open.
        if (camera != null) {
            camera.stopPreview();
            camera.release(); // release immediately
            camera = null;
        }
    }

    /**
     * Each button is null-checked because this can run before onCreateView has found the views.
     */
    private void setControlsEnabled(boolean enabled) {
        if (shutterButton != null) shutterButton.setEnabled(enabled);
        if (switchCameraButton != null) switchCameraButton.setEnabled(enabled);
        if (flashToggleButton != null) flashToggleButton.setEnabled(enabled);
        if (guidelineIntensityButton != null) guidelineIntensityButton.setEnabled(enabled);
        if (galleryButton != null) galleryButton.setEnabled(enabled);
    }
}

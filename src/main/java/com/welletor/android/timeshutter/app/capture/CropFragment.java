/*
 * Crop step for a freshly captured or imported photo. Album and photo come from the arguments, and
 * the raw bytes come from jpegData, which onCreateView decodes into a pinch-and-drag image view
 * under a mask. Save crops to the visible region through PhotoImporter, announces the photo change
 * and reports to the host through OnCropFinishedListener. A decode failure or cancel pops the back
 * stack instead. When the album has a template, its edge and cropped images fill the mask's center
 * views, which show only while the photo is touched, and a tip fades in and then out.
 */
package com.welletor.android.timeshutter.app.capture;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.PhotoChangeNotifier;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.model.ImageDecodeException;
import com.welletor.android.timeshutter.model.PhotoImporter;
import com.welletor.android.timeshutter.view.CropMaskView;
import com.welletor.android.timeshutter.view.MultiTouchImageView;
import com.welletor.icv.android.ourtimes.R;

public class CropFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	public static final String TAG = CropFragment.class.getSimpleName();

	/**
	 * Rebuilt in each onCreateView from the current bytes; it holds the decoded bitmap and
	 * rotation that the save button crops from.
	 */
	private PhotoImporter cropper;
	private MultiTouchImageView photoView;
	private CropMaskView maskView;
	TextView tipView;
	private Album album;
	private Photo photo;

	// Raw image bytes, set by the activity after the fragment is created; kept across recreation
	// by the retained instance
	byte[] jpegData;

	private OnCropFinishedListener listener;

	public static CropFragment newInstance(Album album, Photo photo) {
		CropFragment fragment = new CropFragment();
		Bundle args = new Bundle();
		args.putParcelable("com.welletor.android.timeshutter.extra.album", album);
		args.putParcelable("com.welletor.android.timeshutter.extra.photo", photo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Failing at attach, with the host's name in the message, surfaces a wrong host at
			// once rather than on save.
			listener = (OnCropFinishedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCropFinishedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps jpegData, album and photo across configuration changes;
		// onCreate is not called again for it, but onCreateView is, and that decodes the bytes
		// anew.
		setRetainInstance(true);
		if (getArguments() != null) {
			photo = getArguments().getParcelable("com.welletor.android.timeshutter.extra.photo");
			album = getArguments().getParcelable("com.welletor.android.timeshutter.extra.album");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_free_crop, container, false);
		view.findViewById(R.id.button_save).setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		photoView = (MultiTouchImageView) view.findViewById(R.id.photo_image_view);
		maskView = (CropMaskView) view.findViewById(R.id.mask_view);
		tipView = (TextView) view.findViewById(R.id.tip);

		cropper = new PhotoImporter(getActivity(), album, photo, jpegData);
		try {
			cropper.decode();
		} catch (ImageDecodeException e) {
			com.c.a.d.a(e);
			// Nothing to crop: the step is left as cancel leaves it.
			Toast.makeText(getActivity(), R.string.file_type_not_supported, Toast.LENGTH_SHORT).show();
			// This pops the crop transaction the host added in onPhotoCaptured, the same as the
			// cancel button does.
			getActivity().getFragmentManager().popBackStack();
			return view;
		}
		// The rotation is handed to the view together with the bitmap, so the decoded pixels
		// themselves are not rotated here.
		photoView.setBitmapWithRotation(cropper.getBitmap(), cropper.getRotation());
		// An overlay needs a template uid. If the template is not loaded yet, loadAlbumTemplate's
		// result decides, and if it is loaded, the test passes. For example, a uid with a null
		// template whose load returns false gives no overlay and no tip.
		if (album.templateUid != null
				&& (album.template == null ? LocalContentDao.loadAlbumTemplate(getActivity(), album) : true)) {
			// Load chosen template images
			ImageLoader.getInstance().displayImage(LocalPathManager.getInstance().getEdgeImageFileUrl(album.template),
					new ImageViewAware(maskView.getCenterImageView1()), ImageConfig.noDiskOptions,
					new ImageSize(ImageConfig.getMediumThumbnailSize(),
							ImageConfig.getMediumThumbnailSize()), null, null);
			// The cropped template image is drawn at 35% so the photo shows through; it loads with
			// defaultOptions, while the edge image uses noDiskOptions.
			maskView.getCenterImageView2().setAlpha(0.35F);
			ImageLoader.getInstance().displayImage(LocalPathManager.getInstance().getCroppedFileUrl(album.template),
					new ImageViewAware(maskView.getCenterImageView2()), ImageConfig.defaultOptions,
					new ImageSize(ImageConfig.getMediumThumbnailSize(),
							ImageConfig.getMediumThumbnailSize()), null, null);

			// Show tip
			tipView.setText(getResources().getString(R.string.free_crop_tip));
			// The tip starts transparent and fades in over 1 s. TipFadeTask then holds it 3 s and
			// fades it out over 1 s, about 5 s in all.
			tipView.setAlpha(0F);
			tipView.animate().alpha(1F).setDuration(1000)
					.withEndAction(new TipFadeTask(this));
		}
		photoView.setOnTouchListener(this);
		// The template overlay stays hidden until the first touch on the photo.
		maskView.getCenterContainer().setAlpha(0F);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_save) {
			// The template is ensured before cropToView runs, so the crop sees it.
			cropper.ensureAlbumTemplate();

			cropper.cropToView(photoView);
			PhotoChangeNotifier.notifyPhotoChanged(photo);
			if (listener != null) {
				// The activity's implementation sets the result and finishes, so nothing after
				// this call has to handle a still-open screen.
				listener.onCropFinished(album, photo);
			}
			return;
		} else if (v.getId() == R.id.button_cancel) {
			getActivity().getFragmentManager().popBackStack();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Show the template overlay only while touching
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
			// Both fades take 200 ms, so quick taps blend rather than jump.
			maskView.getCenterContainer().animate().setDuration(200).alpha(0F);
		} else if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			maskView.getCenterContainer().animate().setDuration(200).alpha(1F);
		}
		// Returning false leaves the event unconsumed, so the image view's own pinch and drag
		// handling still gets it.
		return false;
	}


}

package com.welletor.android.timeshutter.app.capture;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;

/**
 * Interface for notifying the host activity when {@link CropFragment} has finished cropping.
 */
public interface OnCropFinishedListener {

	/**
	 * Callback function called when the crop has been saved.
	 *
	 * @param album          The album.
	 * @param photo			The cropped photo.
	 */
	void onCropFinished(Album album, Photo photo);
}

/*
 * Maps one intensity value in [0, 1] onto the preview's template overlay: the alpha of the mask's
 * two center images, the progress bar and the button icon. Callers set the value through
 * setIntensity, which clamps it, then call updateViews. updateViews changes nothing unless dirty
 * is true and never clears that flag itself. The views are read from the fragment in the
 * constructor, so they must already exist then.
 */
package com.welletor.android.timeshutter.app.capture;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.welletor.android.timeshutter.view.CropMaskView;
import com.welletor.icv.android.ourtimes.R;

/**
 * Controls the intensity of the template overlay in {@link CameraPreviewFragment}.
 */
public final class CropIntensityController {

	private CameraPreviewFragment fragment;
	private Context context;
	private CropMaskView maskView;
	ProgressBar progressBar;
	ImageButton intensityButton;
	float intensity;
	boolean dirty;
	boolean animate = false;
	float unitSize;

	CropIntensityController(CameraPreviewFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.maskView = fragment.maskView;
		this.progressBar = fragment.intensityBar;
		this.intensityButton = fragment.guidelineIntensityButton;

		this.unitSize = context.getResources().getDimensionPixelSize(R.dimen.template_intensity_bar_unit);
	}

	final void updateViews(boolean animate) {
		if (dirty) {
			// A triangle peaking at 0.5, raised to the power 0.6: 0.25 gives 0.5^0.6 ≈ 0.66, 0.5
			// gives 1 and 1.0 gives 0. The second image rises linearly up to 0.7.
			float alpha1 = (float) Math.pow(intensity <= 0.5F ? intensity * 2F : 2F - intensity * 2F, 0.6);
			maskView.getCenterImageView1().setAlpha(alpha1);
			maskView.getCenterImageView2().setAlpha(0.7F * intensity);

			if (animate) {
				// Animates from the bar's current progress to the target over 500 ms; the cast
				// truncates, so a max of 100 and intensity 0.255 give 25.
				ObjectAnimator intensityChange = ObjectAnimator.ofInt(progressBar, "progress",
						(int) (intensity * progressBar.getMax()));
				intensityChange.setDuration(500);
				intensityChange.start();
			} else {
				progressBar.setProgress((int) (progressBar.getMax() * intensity));
			}

			// Thirds pick the icon: up to 0.3333 shows none, from 0.6667 shows max, and anything
			// between shows medium.
			if (intensity <= 0.3333F) {
				intensityButton.setImageResource(R.drawable.ic_action_template_none);
			} else if (intensity >= 0.6667F) {
				intensityButton.setImageResource(R.drawable.ic_action_template_max);
			} else {
				intensityButton.setImageResource(R.drawable.ic_action_template_medium);
			}
		}
	}

	final void setIntensity(float intensity) {
		// Values outside [0, 1] are pinned to the nearest end; NaN fails both tests and is stored
		// unchanged.
		if (intensity > 1.0F) {
			intensity = 1.0F;
		} else if (intensity < 0.0F) {
			intensity = 0.0F;
		}
		this.intensity = intensity;
	}
}

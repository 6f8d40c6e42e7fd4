/*
 * Hides the two-way view while an enter animation runs over it. At the end it removes the overlay
 * from its container and shows the view again.
 */
package com.welletor.android.timeshutter.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.RelativeLayout;

import org.lucasr.twowayview.TwoWayView;

public final class EnterTransitionListener extends AnimatorListenerAdapter {
    final TwoWayView twoWayView;
    final RelativeLayout container;
    final RelativeLayout overlay;

    public EnterTransitionListener(TwoWayView twoWayView, RelativeLayout container, RelativeLayout overlay) {
        this.twoWayView = twoWayView;
        this.container = container;
        this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Hidden so that only the animating overlay is visible during the transition.
        twoWayView.setAlpha(0.f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The overlay is dropped before the real view is made visible.
        container.removeView(overlay);
        twoWayView.setAlpha(1.f);
    }
};

/*
 * Cleans up after an exit animation on a photo grid activity: it sets the activity's firstLaunch
 * flag, makes every listed view fully opaque and removes the overlay from its container.
 */
package com.welletor.android.timeshutter.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.welletor.android.timeshutter.app.PhotoGridActivity;

import java.util.List;

public final class ExitTransitionListener extends AnimatorListenerAdapter {
    final PhotoGridActivity activity;
    final List<View> views;
    final RelativeLayout container;
    final RelativeLayout overlay;

    public ExitTransitionListener(PhotoGridActivity activity, List<View> views, RelativeLayout container, RelativeLayout overlay) {
        this.activity = activity;
        this.views = views;
        this.container = container;
        this.overlay = overlay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Set only when the animation ends, not when it starts.
        activity.firstLaunch = true;

        for (View view : views) {
            // Brings back the views that were hidden while the overlay animated.
            view.setAlpha(1.0f);
        }
        container.removeView(overlay);
    }
};

/*
 * Reports analytics for every activity built on it. On each start it sends a screen view named
 * after the concrete class to the tracker held by the application, which must be a
 * TimeShutterApplication or the cast fails. It also opens a Flurry session with location reporting
 * off, and onStop ends that session before the superclass stops.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welletor.android.backpress.BackPressHandler;

public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        Tracker activityTracker = ((TimeShutterApplication) getApplication())
                .getTracker();
        activityTracker.setScreenName(this.getClass().getSimpleName());
        activityTracker.send(new HitBuilders.ScreenViewBuilder().build());
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back presses go to BackPressHandler instead of the default behaviour that finishes the
        // activity.
        BackPressHandler.handle(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}

package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.welletor.android.backpress.BackPressHandler;

/**
 * Shared base for the app's screens. It reports each screen start to the application's tracker by
 * class name, and holds a Flurry session open between onStart and onStop with location reporting
 * off.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.a.l activityTracker = ((TimeShutterApplication) getApplication())
                .getTracker();
        activityTracker.a(this.getClass().getSimpleName());
        activityTracker.a(new com.google.android.gms.a.g().a());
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
        // Back presses go to BackPressHandler instead of the default finish.
        BackPressHandler.handle(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}

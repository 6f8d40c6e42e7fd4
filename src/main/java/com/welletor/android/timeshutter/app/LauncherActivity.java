/*
 * Forwards to either the album collection or the tutorial, chosen by ShutterUtils.isFirstLaunch,
 * and finishes at once so it does not stay on the back stack.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welletor.android.hook.ContextHook;
import com.welletor.android.timeshutter.ShutterUtils;

/**
 * A just launcher activity.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO: better check here?
        Intent intent;
        if (ShutterUtils.isFirstLaunch(this)) {
            intent = new Intent(this, AlbumCollectionActivity.class);
        } else {
            intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("first_launch", true);
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextHook.apply receives the base context only after super has attached it.
        super.attachBaseContext(newBase);
        ContextHook.apply(newBase);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called; ContextHook.apply does the back press.
        ContextHook.apply(this);
    }
}

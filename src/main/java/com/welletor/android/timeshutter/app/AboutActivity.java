/*
 * Reads the installed version name from the package manager and fills the version text with it.
 * Both buttons share one click handler, which tells them apart by view id.
 */
package com.welletor.android.timeshutter.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welletor.icv.android.ourtimes.R;

/**
 * Shows the app's name and version, and leads to the tutorial (not as a first launch) and to the
 * licences.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the version text is still set, formatted with an empty name.
            versionName = "";
        }
        ((TextView) findViewById(R.id.about_version_view)).setText(getString(R.string.about_version, versionName));
        findViewById(R.id.about_tutorial_button).setOnClickListener(this);
        findViewById(R.id.about_licenses_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_tutorial_button) {
            // Started without the first_launch extra, so TutorialActivity reads it as false and
            // its last button only closes the tutorial.
            startActivity(new Intent(this, TutorialActivity.class));
        } else {
            // Any other view lands here, and the licences button is the only other view registered
            // with this listener.
            startActivity(new Intent(this, LicensesActivity.class));
        }
    }
}

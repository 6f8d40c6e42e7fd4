package com.welletor.android.timeshutter.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.icv.android.ourtimes.R;

/**
 * The tutorial pages, one at a time, moved by swiping. The last page's button closes the
 * tutorial; on the first launch it also records that launch and opens the album list.
 */
public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    boolean firstLaunch;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Defaults to false. A tutorial opened from About therefore neither marks the first launch
        // nor opens the album list.
        firstLaunch = getIntent().getBooleanExtra("first_launch", false);

        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(new TutorialPagerAdapter(this, new FragmentManager(getFragmentManager())));
        // After recreation the restored page is still attached; moving there detaches page 0 again.
        if (savedInstanceState != null) {
            pager.setCurrentItem(savedInstanceState.getInt("current_page"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to return to this page after recreation.
        outState.putInt("current_page", pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * The last page's start / done button.
     */
    @Override
    public void onClick(View v) {
        if (firstLaunch) {
            // Recorded only when this button is pressed.
            ShutterUtils.markFirstLaunch(this);
            // Started before finish so the user lands on the album list.
            startActivity(new Intent(this, AlbumCollectionActivity.class));
        }
        finish();
    }
}

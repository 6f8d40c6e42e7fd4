/*
 * Supplies the seven tutorial pages to a pager, creating each page fragment from its position and
 * the activity's first-launch flag.
 */
package com.welletor.android.timeshutter.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class TutorialPagerAdapter extends FragmentPagerAdapter {
    final TutorialActivity activity;

    public TutorialPagerAdapter(TutorialActivity context, FragmentManager fm) {
        super(fm);
        activity = context;
    }

    @Override
    public final Fragment getItem(int position) {
        return TutorialPageFragment
                .newInstance(activity.firstLaunch, position);
    }

    /** Pages 0 to 5 are image pages and page 6 has the closing button. */
    @Override
    public final int getCount() {
        return 7;
    }

}

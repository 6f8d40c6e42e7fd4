package com.welletor.android.timeshutter.app;

import android.support.v4.app.Fragment;

/**
 * Creates one tutorial page per position and passes on whether this is the first launch, which
 * sets the last page's button label.
 */
final class TutorialPagerAdapter extends android.support.v4.app.j {
    final TutorialActivity activity;

    public TutorialPagerAdapter(TutorialActivity context, android.support.v4.app.h fm) {
        super(fm);
        activity = context;
    }

    @Override
    public final Fragment a(int position) {
        return TutorialPageFragment
                .newInstance(activity.firstLaunch, position);
    }

    /** Pages 0 to 5 are image pages and page 6 has the closing button. */
    @Override
    public final int getCount() {
        return 7;
    }

}

package com.welletor.android.timeshutter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welletor.icv.android.ourtimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The start example: the phone's part, then the app launched as the launcher would. It prints the
 * screen that stays and saves its picture under target/, first on a fresh install (the tutorial),
 * then after the tutorial's Start was pressed and the app launched again (the album list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set up before any activity starts, so the first screen already sees the cameras and free
        // space.
        Phone.setUp(RuntimeEnvironment.getApplication());

        Activity tutorial = Screens.follow(Screens.launcherIntent());
        show(tutorial, "start-first-launch.png");

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        // Moves to page 6 before the Start button is looked up, and the idle lets the page change
        // finish.
        pager.setCurrentItem(6);
        ShadowLooper.idleMainLooper();
        View start = tutorial.findViewById(R.id.start_button);
        start.performClick();
        // Follows whatever Start launched until a screen stays.
        show(Screens.next(tutorial), "start-after-tutorial.png");

        // A second launcher start after the tutorial's Start, which per the class comment stays on
        // the album list.
        show(Screens.follow(Screens.launcherIntent()), "start-next-launch.png");
    }

    private static void show(Activity screen, String picture) throws Exception {
        // The path is relative to the working directory.
        File file = new File("target", picture);
        Screens.savePng(screen, file);
        System.out.println("== " + screen.getClass().getSimpleName() + " (picture: " + file + ")");
        for (String text : Screens.visibleText(screen)) {
            System.out.println("   " + text);
        }
    }
}

/*
 * Opens About from the album list's menu and checks the app name and version, the tutorial it
 * replays and the licence text. Opened from About, the tutorial's last button reads Done. It
 * finishes the tutorial without starting another screen and clears the first-launch flag.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welletor.android.timeshutter.Phone;
import com.welletor.android.timeshutter.Screens;
import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndLicensesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsVersionAndLeadsToTutorialAndLicences() throws Exception {
        // The phone's cameras, storage and encoder are set up before the album list is built.
        Phone.setUp(app);
        Activity list = Robolectric.buildActivity(AlbumCollectionActivity.class).setup().get();
        Activity about = TestAlbums.openMenuItem(list, R.id.album_collection_menu_about);
        assertTrue(about instanceof AboutActivity);
        List<String> texts = Screens.visibleText(about);
        assertTrue(texts.contains(app.getString(R.string.app_name)));
        // The version text is the about_version string formatted with "1.0".
        assertTrue(texts.contains(app.getString(R.string.about_version, "1.0")));

        about.findViewById(R.id.about_tutorial_button).performClick();
        Activity tutorial = Screens.next(about);
        ((ViewPager) tutorial.findViewById(R.id.tutorial_pager)).setCurrentItem(6);
        TextView done = (TextView) tutorial.findViewById(R.id.start_button);
        // On a first launch this button starts the app; from About it is labelled Done.
        assertEquals(app.getString(R.string.action_done), done.getText().toString());
        done.performClick();
        assertTrue(tutorial.isFinishing());
        // Unlike the first-launch path, pressing it starts no further activity: the user returns
        // to About.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        assertFalse(ShutterUtils.isFirstLaunch(app));

        about.findViewById(R.id.about_licenses_button).performClick();
        Activity licences = Screens.next(about);
        assertTrue(licences instanceof LicensesActivity);
        String expected;
        try (InputStream in = app.getAssets().open("licenses.txt")) {
            expected = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Ensures the asset has real content, so the next check compares actual licence text.
        assertTrue(expected.length() > 100);
        // The whole file must appear as the text of a single shown TextView.
        assertTrue(Screens.visibleText(licences).contains(expected));
        licences.onBackPressed();
        assertTrue(licences.isFinishing());
    }
}

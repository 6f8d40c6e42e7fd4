/*
 * Robolectric tests that drive the first launch, the album list's cells and the list's delete flow
 * as a user would. Each test seeds albums and photos through TestAlbums, builds
 * AlbumCollectionActivity with openList, and acts through item clicks, touch drags, menu items and
 * dialog buttons. It then idles the main looper so posted work lands before the asserts. setUp
 * must run first so the phone is prepared and AsyncTask work runs inline. The shared now clock
 * gives each new album a later creation time than the one before it.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welletor.android.timeshutter.Phone;
import com.welletor.android.timeshutter.Screens;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.android.timeshutter.app.capture.CameraActivity;
import com.welletor.android.timeshutter.app.reminder.SchedulingService;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.view.AlbumFrameView;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndAlbumListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Creation clock for newAlbum; each call adds a second before using it, so an album made later
     * in a test is always newer.
     */
    private long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Runs before the executor override and before any screen is built in a test.
        Phone.setUp(app);
        // Loaders deliver on the main looper without waiting on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void firstLaunchShowsTutorialThenAlbumList() throws Exception {
        Activity tutorial = Screens.follow(Screens.launcherIntent());
        assertTrue(tutorial instanceof TutorialActivity);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        // ViewPager clamps pages past the end, so asking for pages 1 to 7 and landing on 6 shows
        // there are seven pages, numbered 0 to 6.
        for (int page = 1; page <= 7; page++) {
            pager.setCurrentItem(page);
        }
        assertEquals(6, pager.getCurrentItem());
        TextView start = (TextView) tutorial.findViewById(R.id.start_button);
        assertEquals(tutorial.getString(R.string.action_start), start.getText().toString());
        // The start button finishes the tutorial, and Screens.next returns the activity it started
        // in its place.
        start.performClick();
        assertTrue(tutorial.isFinishing());
        Activity list = Screens.next(tutorial);
        assertTrue(list instanceof AlbumCollectionActivity);
        // With no albums stored, the list shows its new-album tip.
        assertEquals(View.VISIBLE, list.findViewById(R.id.new_album_tip_view).getVisibility());

        // A second launch skips the tutorial and opens the list directly.
        assertTrue(Screens.follow(Screens.launcherIntent()) instanceof AlbumCollectionActivity);
    }

    @Test
    public void cellsShowAlbumsScrubAndOpenTheirGrid() throws Exception {
        Album empty = newAlbum("Garden", false);
        // Trip is created a second after Garden and is the only album given photos, three of them.
        Album trip = newAlbum("Trip", false);
        addPhotos(trip, 3);
        AlbumCollectionActivity list = openList();

        assertEquals(View.GONE, list.findViewById(R.id.new_album_tip_view).getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.gridView.getChildCount(); i++) {
            titles.add(cell(list, i).getAlbum().title);
        }
        // Children are read in grid order, so Trip, the newer album, is the first cell.
        assertEquals(List.of("Trip", "Garden"), titles);
        assertTrue(Screens.visibleText(list).containsAll(titles));

        AlbumFrameView cell = cell(list, 0);
        // A cell with three photos starts on its last frame, index 2.
        assertEquals(2, cell.getCurrentFrameIndex());
        // A 40 px drag to the left steps the cell back one frame, from 2 to 1.
        scrub(list, cell, -40);
        assertEquals(1, cell.getCurrentFrameIndex());

        Intent grid = click(list, 0);
        assertEquals(PhotoGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(trip.uid, album(grid).uid);
        // The grid is asked to open at frame 1, the one the cell was scrubbed to.
        assertEquals(1, grid.getIntExtra("com.welletor.android.timeshutter.extra.preferred_start_position", -1));

        // Garden has no photos, so its cell opens the camera instead of the grid.
        Intent camera = click(list, 1);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(empty.uid, album(camera).uid);
    }

    @Test
    public void shotFromEmptyCellMovesThatCellToTheNewestPhoto() throws Exception {
        Album album = newAlbum("Garden", false);
        AlbumCollectionActivity list = openList();
        Intent camera = click(list, 0);
        // Photos added while the list is open do not move the cell by themselves; it stays on
        // frame 0 until the camera's result arrives.
        addPhotos(album, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, cell(list, 0).getCurrentFrameIndex());

        // The result carries the album under the same extra key the list sent, as a finished shot
        // would.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("com.welletor.android.timeshutter.extra.album", album));
        // invalidateViews rebinds the cells; after it, the cell shows the later of the two photos,
        // index 1.
        list.gridView.invalidateViews();
        ShadowLooper.idleMainLooper();
        assertEquals(1, cell(list, 0).getCurrentFrameIndex());
    }

    @Test
    public void deleteAfterConfirmRemovesAlbumPhotosFilesAndReminder() throws Exception {
        Album album = newAlbum("Trip", true);
        // Arms the album's reminder alarm so the delete can be checked for removing it; scheduled
        // is counted only after the services have run.
        SchedulingService.requestScheduleReminder(app, album);
        TestAlbums.runServices();
        addPhotos(album, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        AlbumCollectionActivity list = openList();

        // The select menu item enters selection, where a cell tap marks the album instead of
        // starting a screen.
        shadowOf(list).clickMenuItem(R.id.album_collection_menu_select);
        click(list, 0);
        TestAlbums.click(list.findViewById(R.id.album_collection_cab_delete));
        // The negative button cancels, so the single photo is still counted.
        TestAlbums.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, LocalContentDao.countPhotosInAlbum(app, album.uid));

        TestAlbums.click(list.findViewById(R.id.album_collection_cab_delete));
        // Confirming runs the delete, whose service work is flushed before the checks.
        TestAlbums.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        TestAlbums.runServices();

        // The delete removes the album row, its photo rows, both its original and cropped folders,
        // exactly one alarm and its cell, so the tip reappears.
        assertNull(LocalContentDao.getAlbumByUid(app, album.uid));
        assertEquals(0, LocalContentDao.countPhotosInAlbum(app, album.uid));
        assertFalse(new File(LocalPathManager.getInstance().getOriginalAlbumPath(album)).exists());
        assertFalse(new File(LocalPathManager.getInstance().getCroppedAlbumPath(album)).exists());
        assertEquals(scheduled - 1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, list.gridView.getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.new_album_tip_view).getVisibility());
    }

    /** A new album as AlbumSettingsActivity's Done saves it, with a reminder an hour from now. */
    private Album newAlbum(String title, boolean reminder) {
        Album album = TestAlbums.newAlbum(title);
        // The prefix += means the first album gets now plus 1000 ms, the next now plus 2000 ms.
        album.dateCreated = now += 1000;
        album.reminderOn = reminder;
        // The reminder falls one hour after the album's own creation time.
        album.reminderTime = now + 3600_000L;
        return TestAlbums.insert(album);
    }

    /** Imports JPEGs into the album as ImportService does. */
    private void addPhotos(Album album, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each photo is a 64 by 48 bitmap saved as JPEG at quality 90 under shot0.jpg,
            // shot1.jpg and so on, then imported in that order.
            TestAlbums.importPhoto(album, TestAlbums.save(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888),
                    "shot" + i + ".jpg", Bitmap.CompressFormat.JPEG, 90));
        }
    }

    private AlbumCollectionActivity openList() {
        // setup takes the activity through create, start and resume; idling then lets the loaders
        // deliver their rows to the grid.
        AlbumCollectionActivity list = Robolectric.buildActivity(AlbumCollectionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static AlbumFrameView cell(AlbumCollectionActivity list, int position) {
        // Child index matches adapter position only while the grid shows position 0 first, which
        // holds for the few albums these tests make.
        return (AlbumFrameView) list.gridView.getChildAt(position);
    }

    /** Taps the cell; returns what it started. */
    private static Intent click(AlbumCollectionActivity list, int position) {
        GridView grid = list.gridView;
        // Passes the cell view, its position and its adapter id, as a real tap would; idling lets
        // the handler start its screen. getNextStartedActivity returns null if nothing was
        // started, and the delete test ignores the result.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
        return shadowOf(list).getNextStartedActivity();
    }

    private static Album album(Intent intent) {
        // Reads back the album the started screen was given.
        return intent.getParcelableExtra("com.welletor.android.timeshutter.extra.album");
    }

    /** A horizontal drag from the cell's centre, dx pixels in two moves, dispatched to the window. */
    private static void scrub(Activity activity, View cell, int dx) {
        int[] at = new int[2];
        // Starts from the cell's on-screen centre so the decor view routes the events down to that
        // cell.
        cell.getLocationOnScreen(at);
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // With dx of -40 the pointer goes down at x, moves to x-20 and then x-40, and lifts at
        // x-40, 10 ms apart; idling afterwards lets the cell settle.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper();
    }
}

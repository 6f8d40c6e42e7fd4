/*
 * Robolectric tests, on a 411x731dp screen, for the album's photo grid and its master-detail
 * screen. setUp imports three blank 80x60 JPEGs with EXIF dates on successive days, kept in order
 * in the photos list; tests append more and wait until the grid's count matches. openGrid opens
 * the grid and waits for the adapter and its first cells. menu, tap and find press options items,
 * click cells and look up shown text, and overlays records the views added to a root so the fly-in
 * and fly-out animations can be checked. The tests cover date labels, scrolling, deletion and the
 * template, sharing, saved selection, and menu navigation with a full disk.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActivityChooserModel;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.welletor.android.timeshutter.Phone;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.android.timeshutter.app.capture.CameraActivity;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.view.PhotoItemView;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp", shadows = PhotoGridTest.ShadowPackageMonitor.class)
public class PhotoGridTest {

    /** The host's package manager lacks package-monitor callbacks, which the share provider registers. */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class ShadowPackageMonitor {
        /**
         * An empty body, so registering a package monitor does nothing.
         */
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }
    }

    private static final LocalPathManager PATHS = LocalPathManager.getInstance();
    private Application app;
    private Album album;
    /**
     * Photos in import order, which is also date order; tests compare the grid's count with this
     * list's size.
     */
    private final List<Photo> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestAlbums.setUpPhone();
        album = TestAlbums.insert(TestAlbums.newAlbum(null));
        for (int i = 0; i < 3; i++) {
            photos.add(importPhoto(i));
        }
    }

    /** A shared JPEG imported as ImportService does it. */
    private Photo importPhoto(int n) throws Exception {
        File file = TestAlbums.save(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888), "shot" + n + ".jpg",
                Bitmap.CompressFormat.JPEG, 90);
        ExifInterface exif = new ExifInterface(file.getPath());
        // The date for shot n is day n + 1 of May 2014, so n = 0 gives 2014:05:01; the format is
        // only a valid date up to n = 30.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, String.format("2014:05:%02d 10:00:00", n + 1));
        exif.saveAttributes();
        return TestAlbums.importPhoto(album, file);
    }

    /** Opened as the album list opens it: the album and the frame its cell shows. */
    private PhotoGridActivity openGrid(Bundle state) throws InterruptedException {
        Intent intent = new Intent(app, PhotoGridActivity.class)
                .putExtra("com.welletor.android.timeshutter.extra.album", album)
                .putExtra("com.welletor.android.timeshutter.extra.preferred_start_position", 1);
        ActivityController<PhotoGridActivity> screen = Robolectric.buildActivity(PhotoGridActivity.class, intent);
        // With a saved state the screen is restored from it, as after being recreated.
        PhotoGridActivity grid = (state == null ? screen.setup() : screen.setup(state)).get();
        // Waits for both the adapter count and laid-out children, since cells appear only after
        // layout.
        TestAlbums.await(() -> grid.gridView.getCount() == photos.size() && grid.gridView.getChildCount() > 0);
        return grid;
    }

    private static View find(View view, String text) {
        // Depth first; only a TextView that is shown and whose text equals the given text counts,
        // and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void menu(Activity activity, int id) {
        // Fails unless the options item was handled; idling afterwards runs any work the handler
        // posted.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The views the screen adds to its root from now on: the fly-in/out overlays. */
    private static List<View> overlays(ViewGroup root) {
        List<View> added = new ArrayList<>();
        // Replaces any hierarchy listener already on the root; the returned list keeps filling as
        // views are added later.
        root.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    private void tap(PhotoGridActivity grid, int position) {
        // Clicks with the cell at that child index and an id of 0; idling runs what the click
        // posts.
        grid.gridView.performItemClick(grid.gridView.getChildAt(position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gridShowsPhotosTogglesDatesAndFliesToMasterDetailAndBack() throws Exception {
        PhotoGridActivity grid = openGrid(null);
        for (int i = 0; i < photos.size(); i++) {
            assertEquals(photos.get(i).uid, ((PhotoItemView) grid.gridView.getChildAt(i)).getPhoto().uid);
        }
        PhotoItemView cell = (PhotoItemView) grid.gridView.getChildAt(0);
        // The date menu item toggles: pressed once it shows the cell's date, pressed again it
        // hides it.
        menu(grid, R.id.photo_grid_menu_show_date);
        assertEquals(View.VISIBLE, cell.dateTextView.getVisibility());
        menu(grid, R.id.photo_grid_menu_show_date);
        assertEquals(View.GONE, cell.dateTextView.getVisibility());
        TextView label = new TextView(grid);
        // The label for the position indicator is filled with the date of the cell passed in.
        grid.onPositionChanged(cell, label);
        assertEquals(cell.getFormattedDateString(), label.getText().toString());

        tap(grid, 2);
        Intent detail = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(PhotoMasterDetailActivity.class.getName(), detail.getComponent().getClassName());
        ActivityController<PhotoMasterDetailActivity> screen =
                Robolectric.buildActivity(PhotoMasterDetailActivity.class, detail).create();
        PhotoMasterDetailActivity md = screen.get();
        List<View> flights = overlays(md.rootView);
        screen.start().postCreate(null).resume().visible();
        TestAlbums.await(() -> md.listView.getChildCount() > 0);
        assertEquals(album.uid, md.getAlbum().uid);
        // The fly-in overlay holds three children, and while it is up the root has two children.
        assertEquals(3, ((ViewGroup) flights.get(0)).getChildCount());
        assertEquals(2, md.rootView.getChildCount());
        // The tapped third photo lies at the centre of the master-detail list.
        assertEquals(2, md.listView.pointToPosition(md.center.x, md.center.y));

        // A shot added from the master-detail menu scrolls the list to it.
        menu(md, R.id.photo_grid_menu_add_photo);
        Intent camera = shadowOf(md).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // A result from the camera alone does not move the list; the new photo imported next moves
        // position 3 to the centre.
        shadowOf(md).receiveResult(camera, Activity.RESULT_OK, new Intent());
        photos.add(importPhoto(3));
        TestAlbums.await(() -> md.listView.pointToPosition(md.center.x, md.center.y) == 3);

        md.finish();
        ViewGroup root = (ViewGroup) grid.findViewById(R.id.grid_root_view);
        flights = overlays(root);
        // Feeds the master-detail result back to the grid, which starts the fly-back animation
        // onto its own root.
        shadowOf(grid).receiveResult(detail, shadowOf(md).getResultCode(), shadowOf(md).getResultIntent());
        // 600 ms of main-looper time lets the fly-back finish; afterwards the root is back to one
        // child and the grid is fully opaque again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(3, ((ViewGroup) flights.get(0)).getChildCount());
        assertEquals(1, root.getChildCount());
        assertEquals(1f, grid.gridView.getAlpha(), 0f);
    }

    @Test
    public void scrollingShowsTheDateUnderTheThumbUntilTheScrollStops() throws Exception {
        // 24 photos, so the grid has more rows than fit and can scroll.
        while (photos.size() < 24) {
            photos.add(importPhoto(photos.size()));
        }
        PhotoGridActivity grid = openGrid(null);
        // label and labelShown are private fields of the grid view, read by reflection.
        TextView label = ReflectionHelpers.getField(grid.gridView, "label");
        // 100 ms steps make a slow drag, 5 ms steps a fling; both must show the label.
        for (long stepMillis : new long[]{100, 5}) {
            drag(grid.gridView, grid.gridView.getHeight() / 3, stepMillis);
            assertTrue(ReflectionHelpers.<Boolean>getField(grid.gridView, "labelShown"));
            int thumbY = (label.getTop() + label.getBottom()) / 2;
            int n = 0;
            // Finds the first visible cell whose bottom reaches the label's vertical centre; the
            // label must show that cell's date.
            while (grid.gridView.getChildAt(n).getBottom() < thumbY) {
                n++;
            }
            assertEquals(((PhotoItemView) grid.gridView.getChildAt(n)).getFormattedDateString(), label.getText().toString());
            // Three seconds with no touch hides the label again.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertFalse(ReflectionHelpers.<Boolean>getField(grid.gridView, "labelShown"));
        }
    }

    /** A finger drawn up the view by dy pixels in ten moves, stepMillis apart: slow is a drag, fast a fling. */
    private static void drag(View view, int dy, long stepMillis) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts three quarters down the view; with dy a third of the height the finger ends about
        // five twelfths down.
        float y = view.getHeight() * 3 / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * stepMillis, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        // The up event shares the time of the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * stepMillis, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    @Test
    public void deletingWarnsAboutTheTemplateAndRemovesRowsAndFiles() throws Exception {
        PhotoGridActivity grid = openGrid(null);
        // The first imported photo is the album's template.
        assertEquals(photos.get(0).uid, LocalContentDao.getAlbumByUid(app, album.uid).templateUid);
        menu(grid, R.id.photo_grid_menu_select);
        tap(grid, 1);
        // Tapping in select mode toggles cells; cancelling keeps the selection, so each later tap
        // changes the set: {1}, {0,1}, {0}, then {0,2}.
        assertEquals(app.getResources().getQuantityString(R.plurals.delete_selected_photos_confirm, 1),
                confirmDelete(grid, false));
        tap(grid, 0);
        // Any selection that includes the template asks the including-template question; the
        // template alone asks its own question.
        assertEquals(app.getString(R.string.delete_including_template_confirm), confirmDelete(grid, false));
        tap(grid, 1);
        assertEquals(app.getString(R.string.delete_template_confirm), confirmDelete(grid, false));
        tap(grid, 2);
        assertEquals(app.getString(R.string.delete_including_template_confirm), confirmDelete(grid, true));

        TestAlbums.await(() -> grid.gridView.getCount() == 1);
        assertNull(LocalContentDao.getAlbumByUid(app, album.uid).templateUid);
        assertEquals(1, LocalContentDao.countPhotosInAlbum(app, album.uid));
        for (int i = 0; i < 3; i++) {
            // Only the middle photo's cropped and original files are left; the deleted ones lose
            // both files.
            assertEquals(i == 1, new File(PATHS.getCroppedFilePath(photos.get(i))).exists());
            assertEquals(i == 1, new File(PATHS.getOriginalFilePath(photos.get(i))).exists());
        }
        // A shot taken while the grid is open becomes the template, and deleting it warns too.
        album = LocalContentDao.getAlbumByUid(app, album.uid);
        photos.add(importPhoto(3));
        // With no template, the new shot becomes it, and the open grid's album picks up the
        // change.
        TestAlbums.await(() -> grid.gridView.getCount() == 2 && photos.get(3).uid.equals(grid.getAlbum().templateUid));
        menu(grid, R.id.photo_grid_menu_select);
        tap(grid, 0);
        tap(grid, 1);
        assertEquals(app.getString(R.string.delete_including_template_confirm), confirmDelete(grid, true));
        // Deleting every photo makes the grid finish.
        TestAlbums.await(grid::isFinishing);
        assertNull(LocalContentDao.getAlbumByUid(app, album.uid).templateUid);
    }

    /** Presses Delete in the action mode; returns the question asked and answers it. */
    private static String confirmDelete(PhotoGridActivity grid, boolean ok) {
        // Delete is found by its shown text in the action mode anywhere in the window.
        TestAlbums.click(find(grid.getWindow().getDecorView(), "Delete"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        TestAlbums.click(dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
        return message;
    }

    @Test
    public void sharingSendsTheSelectedPhotos() throws Exception {
        PhotoGridActivity grid = openGrid(null);
        menu(grid, R.id.photo_grid_menu_select);
        tap(grid, 2);
        // Clicking the selection count title opens a popup that offers Select all.
        find(grid.getWindow().getDecorView(), "1 photo selected").performClick();
        TestAlbums.click(find(shadowOf(app).getLatestPopupWindow().getContentView(), "Select all"));
        assertTrue(find(grid.getWindow().getDecorView(), "3 photos selected") != null);
        // The share intent is read from the chooser model the share action provider fills.
        Intent share = ActivityChooserModel.get(grid, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        for (Photo photo : photos) {
            // Each photo is shared by its cropped file URL, and that cropped file exists.
            assertTrue(uris.contains(Uri.parse(PATHS.getCroppedFileUrl(photo))));
            assertTrue(new File(PATHS.getCroppedFilePath(photo)).exists());
        }
    }

    @Test
    public void selectionSurvivesTheScreenBeingRecreated() throws Exception {
        PhotoGridActivity grid = openGrid(null);
        menu(grid, R.id.photo_grid_menu_select);
        tap(grid, 1);
        Bundle state = new Bundle();
        // The bundle from the first screen is passed to a new screen, which must show the same
        // one-photo selection.
        grid.onSaveInstanceState(state);
        grid = openGrid(state);
        assertTrue(find(grid.getWindow().getDecorView(), "1 photo selected") != null);
    }

    @Test
    public void menuOpensCameraSettingsAndExportUnlessTheDiskIsFull() throws Exception {
        PhotoGridActivity grid = openGrid(null);
        // Items and the screens they start are matched by index; each started intent carries the
        // album as an extra.
        int[] items = {R.id.photo_grid_menu_add_photo, R.id.photo_grid_menu_edit_album, R.id.photo_grid_menu_export};
        Class<?>[] screens = {CameraActivity.class, AlbumSettingsActivity.class, ExportActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(grid, items[i]);
            Intent next = shadowOf(grid).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(album.uid, ((Album) next.getParcelableExtra(BaseAlbumActivity.EXTRA_ALBUM)).uid);
        }
        // With no free space, export starts nothing and shows DiskSpaceWarningDialog instead.
        Phone.setFreeSpace(app, 0);
        menu(grid, R.id.photo_grid_menu_export);
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(grid.getFragmentManager().findFragmentByTag("DiskSpaceWarningDialog") != null);
    }
}

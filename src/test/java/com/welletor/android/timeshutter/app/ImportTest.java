/*
 * Robolectric tests for importing shared images. share resolves a send intent against the app's
 * manifest, starts ImportActivity and waits for its album list; picking an album or creating one
 * starts ImportService. importStarted pulls that service intent from the started-services queue,
 * and the tests run it through onHandleIntent on a newly built service, on the test thread. Checks
 * cover the rows and files written, which photo becomes the album's template, EXIF date and
 * rotation, the completion notification, refused GIFs, a full disk, and two ShutterUtils helpers.
 */
package com.welletor.android.timeshutter.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.welletor.android.timeshutter.Phone;
import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestAlbums.setUpPhone();
    }

    @Test
    public void sharedImagesGoIntoPickedAlbumWithFirstAsTemplate() throws Exception {
        Album garden = new Album();
        garden.uid = "garden";
        garden.title = "Garden";
        TestAlbums.insert(garden);
        // 200 wide by 100 high, red on the left and blue on the right.
        File turned = jpeg("turned.jpg", 200, 100);
        ExifInterface exif = new ExifInterface(turned.getPath());
        // EXIF orientation 6 means the image must be turned 90 degrees clockwise to display, which
        // makes it 100 wide by 200 high with red on top.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        // This becomes dateTaken; GregorianCalendar months start at zero, so month 4 below is May.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2020:05:17 08:30:00");
        exif.saveAttributes();
        // Three URIs: the middle one names a file that is never written, so it fails, giving the
        // "2 of 3 photos imported, 1 failed" text checked below.
        ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.fromFile(turned),
                Uri.fromFile(new File(app.getCacheDir(), "missing.jpg")), Uri.fromFile(jpeg("plain.jpg", 120, 160))));

        ImportActivity activity = share(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        ListView list = (ListView) activity.findViewById(R.id.import_album_list_view);
        assertEquals(1, list.getCount());
        // Picking the only album finishes the chooser and queues the import service.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertTrue(activity.isFinishing());
        Intent start = importStarted();
        Robolectric.buildService(ImportService.class, start).create().get().onHandleIntent(start);

        // Sorted by date_taken, so the photo with the EXIF date is checked as first.
        List<Photo> photos = LocalContentDao.queryPhotos(app, "album_uid = ?", new String[]{"garden"}, "date_taken ASC");
        assertEquals(2, photos.size());
        Photo first = photos.get(0);
        assertEquals(new GregorianCalendar(2020, 4, 17, 8, 30).getTimeInMillis(), first.dateTaken);
        assertEquals(first.uid, LocalContentDao.getAlbumByUid(app, "garden").templateUid);
        // The template flag on the photo and the album's templateUid must agree.
        assertTrue(first.template);
        assertFalse(photos.get(1).template);
        LocalPathManager paths = LocalPathManager.getInstance();
        // The original is stored with the same byte length as the shared file.
        assertEquals(turned.length(), new File(paths.getOriginalFilePath(first)).length());
        Bitmap cropped = BitmapFactory.decodeFile(paths.getCroppedFilePath(first));
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // Red at top right and blue at bottom left only hold if rotation was applied: unrotated,
        // red lies on the left and blue on the right.
        assertTrue(Color.red(cropped.getPixel(80, 20)) > 200 && Color.blue(cropped.getPixel(20, 80)) > 200);

        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ImportService.IMPORT_COMPLETED_NOTIFICATION_ID);
        assertEquals("Importing into Garden", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 of 3 photos imported, 1 failed", done.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void photoThatFailsToDecodeLeavesTheTemplateToTheNextSavedOne() throws Exception {
        Album album = TestAlbums.insert(TestAlbums.newAlbum("Notes"));
        File text = new File(app.getCacheDir(), "text.jpg");
        // Text under a .jpg name, so the image decode fails for the first URI.
        Files.writeString(text.toPath(), "not a picture");
        ImportService.startImport(app, album, new ArrayList<>(List.of(Uri.fromFile(text), Uri.fromFile(jpeg("good.jpg", 64, 64)))));
        Intent start = importStarted();
        Robolectric.buildService(ImportService.class, start).create().get().onHandleIntent(start);

        List<Photo> photos = LocalContentDao.queryPhotos(app, "album_uid = ?", new String[]{album.uid}, null);
        assertEquals(1, photos.size());
        // With the first photo failed, the second, which is the only one saved, carries the
        // template flag and the album's templateUid.
        assertTrue(photos.get(0).template);
        assertEquals(photos.get(0).uid, LocalContentDao.getAlbumByUid(app, album.uid).templateUid);
    }

    @Test
    public void newAlbumFromSettingsReceivesTheImport() throws Exception {
        ImportActivity activity = share(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg("one.jpg", 64, 64))));
        // Starts AlbumSettingsActivity for a result; the settings screen is then built from that
        // very request intent.
        activity.findViewById(R.id.create_new_album).performClick();
        var request = shadowOf(activity).getNextStartedActivityForResult();
        AlbumSettingsActivity settings = Robolectric.buildActivity(AlbumSettingsActivity.class, request.intent).setup().get();
        ((EditText) settings.findViewById(R.id.album_title_exit_text)).setText("Trip");
        settings.getActionBar().getCustomView().findViewById(R.id.action_done).performClick();
        // Feeds the settings result back to the chooser, which then creates the album and starts
        // the import.
        shadowOf(activity).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // The started import carries the new album as a parcelable extra, and its row exists in
        // the database.
        Album trip = importStarted().getParcelableExtra("com.welletor.android.timeshutter.extra.album");
        assertEquals("Trip", trip.title);
        assertNotNull(LocalContentDao.getAlbumByUid(app, trip.uid));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesGifsAndAFullDisk() throws Exception {
        // The class is set directly, so the intent is not resolved; a GIF type makes the screen
        // finish at once with a toast.
        Intent gif = new Intent(Intent.ACTION_SEND).setType("image/gif").setClass(app, ImportActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg("a.gif", 8, 8)));
        assertTrue(Robolectric.buildActivity(ImportActivity.class, gif).setup().get().isFinishing());
        assertEquals(app.getString(R.string.import_mime_type_error), ShadowToast.getTextOfLatestToast());

        Album album = new Album();
        album.uid = "full";
        // Inserted straight through the content resolver, so the chooser's list shows one album.
        app.getContentResolver().insert(AlbumContract.CONTENT_URI, LocalContentDao.toContentValues(album));
        // With no free space, both picking an album and creating one show DiskSpaceWarningDialog;
        // no settings screen, no import, and the chooser stays open.
        Phone.setFreeSpace(app, 0);
        ImportActivity activity = share(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg("b.jpg", 8, 8))));
        ListView list = (ListView) activity.findViewById(R.id.import_album_list_view);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        TestAlbums.click(activity.findViewById(R.id.create_new_album));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("DiskSpaceWarningDialog"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(importStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sampleSizeIsPowerOfTwoAndSequenceWraps() throws Exception {
        // For a 200x300 screen the expected sample sizes are 1 for 399x100 and 4 for both 1200x100
        // and 100x2400, each a power of two.
        Point screen = new Point(200, 300);
        assertEquals(1, ShutterUtils.calculateSampleSize(jpegBytes(399, 100), screen));
        assertEquals(4, ShutterUtils.calculateSampleSize(jpegBytes(1200, 100), screen));
        assertEquals(4, ShutterUtils.calculateSampleSize(jpegBytes(100, 2400), screen));

        Field field = ShutterUtils.class.getDeclaredField("idSequence");
        field.setAccessible(true);
        ((AtomicInteger) field.get(null)).set(0xfffffe);
        assertEquals(0xfffffe, ShutterUtils.nextSequenceId());
        assertEquals(0xffffff, ShutterUtils.nextSequenceId());
        // After 0xffffff the sequence restarts at 1, skipping 0.
        assertEquals(1, ShutterUtils.nextSequenceId());
    }

    /** Resolves the share as the system would, starts the chooser and waits for its album list. */
    private ImportActivity share(Intent intent) throws Exception {
        if (intent.getType() == null) {
            // A type is needed for resolveActivity to match the manifest's share filter; callers
            // that set a type keep it.
            intent.setType("image/jpeg");
        }
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit with the resolved activity, so a share filter that stops
        // matching fails here rather than later.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        // The album list view appears asynchronously, so the helper waits for it before returning.
        TestAlbums.await(() -> activity.findViewById(R.id.import_album_list_view) != null);
        return activity;
    }

    private Intent importStarted() {
        // Drains the started-services queue up to the first ImportService intent, discarding any
        // other intents before it; returns null when none was started.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(ImportService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private static byte[] jpegBytes(int width, int height) throws IOException {
        // Every call rewrites the same size.jpg, so the bytes returned reflect only the latest
        // width and height.
        return Files.readAllBytes(jpeg("size.jpg", width, height).toPath());
    }

    /** Left half red, right half blue. */
    private static File jpeg(String name, int width, int height) throws IOException {
        // Saved as JPEG at quality 95.
        return TestAlbums.save(TestAlbums.halves(width, height), name, Bitmap.CompressFormat.JPEG, 95);
    }
}

package com.welletor.android.timeshutter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.welletor.android.timeshutter.app.reminder.SchedulingService;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.android.timeshutter.model.PhotoImporter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setup the tests share: the phone, albums and photos made as the app makes them, clicks and waits that
 * run the main looper, the reminder service and its alarms.
 */
public final class TestAlbums {

    private TestAlbums() {
    }

    /** The application, with the phone's part set up. */
    public static Application setUpPhone() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        return app;
    }

    /** An unsaved album with a fresh uid. */
    public static Album newAlbum(String title) {
        Album album = new Album();
        // Each call gets a new uid, so repeated calls never name the same album.
        album.uid = ShutterUtils.generateUuidString();
        album.title = title;
        return album;
    }

    /** Saves the album as AlbumSettingsActivity's Done does: its row, the id it got and its folders. */
    public static Album insert(Album album) {
        // parseId reads the id at the end of the row URI that insert returns.
        album.albumId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(AlbumContract.CONTENT_URI, LocalContentDao.toContentValues(album)));
        // The return value is ignored. The call leaves the album's folders as Done would.
        MediaFiles.albumFilesExist(album);
        return album;
    }

    /** Left half red, right half blue. */
    public static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Red covers columns below width / 2. A width of 101 gives 50 red columns and 51 blue
        // ones.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    /** The bitmap compressed into the named file of the app's cache. */
    public static File save(Bitmap bitmap, String name, Bitmap.CompressFormat format, int quality) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality only matters for JPEG and WEBP.
            bitmap.compress(format, quality, out);
        }
        return file;
    }

    /** Imports the JPEG into the album in ImportService's order. */
    public static Photo importPhoto(Album album, File jpeg) throws Exception {
        // Keep this order, which is ImportService's. Each step works on what the one before it
        // produced.
        PhotoImporter importer = new PhotoImporter(RuntimeEnvironment.getApplication(), album);
        importer.loadImageData(Uri.fromFile(jpeg));
        importer.fillPhotoMetadata();
        importer.ensureAlbumTemplate();
        importer.decode();
        importer.rotate();
        return importer.getPhoto();
    }

    public static void click(View view) {
        view.performClick();
        // Runs the work the click posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the options-menu item and opens the screen it starts. */
    public static Activity openMenuItem(Activity activity, int itemId) throws ClassNotFoundException {
        shadowOf(activity).clickMenuItem(itemId);
        return Screens.next(activity);
    }

    /** Background work (loaders, the album chooser) runs in real time: waits for it, running the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds of sleep, plus looper time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A timeout fails the test here instead of returning.
        assertTrue(done.getAsBoolean());
    }

    /** Runs the SchedulingService intents started so far, as the system would. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every started service. Intents for other services are consumed and dropped too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (SchedulingService.class.getName().equals(intent.getComponent().getClassName())) {
                // handleIntent runs the service's work synchronously on this thread, so alarms
                // exist when it returns.
                Robolectric.buildIntentService(SchedulingService.class, intent).create().handleIntent();
            }
        }
    }

    /** The scheduled alarms whose intent goes to the receiver with the request code. */
    public static List<ScheduledAlarm> alarmsFor(Class<?> receiver, int requestCode) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Matches on both receiver class and request code, so one album's alarm is not
            // confused with another's.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())
                    && shadowOf(alarm.operation).getRequestCode() == requestCode) {
                found.add(alarm);
            }
        }
        return found;
    }
}

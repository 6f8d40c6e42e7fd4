/*
 * Robolectric tests that drive the export screen and ExportService together. setUp builds an album
 * of three solid red, green and blue photos, creates the service directly and registers its
 * binder, so the screen binds to this same instance. start presses the toggle, hands the started
 * intent to onStartCommand, and first puts a Relay in service.handler. The Relay forwards every
 * service message to the screen's handler and holds the export thread at its first progress
 * message until the test counts down go. The tests then check the GIF or MP4 written, the
 * notifications and the screen state; export skips the screen and runs onHandleIntent on the test
 * thread.
 */
package com.welletor.android.timeshutter.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.welletor.android.timeshutter.Screens;
import com.welletor.android.timeshutter.ShadowGifMovie;
import com.welletor.android.timeshutter.TestAlbums;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.android.timeshutter.model.encoder.ExportFormat;
import com.welletor.android.timeshutter.model.encoder.ExportSize;
import com.welletor.icv.android.ourtimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class ExportTest {

    private Application app;
    private Album album;
    private ExportService service;
    private ShadowNotificationManager notifications;
    /**
     * Incremented by start, so each onStartCommand call gets a new start id, as the system would
     * give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = TestAlbums.setUpPhone();
        album = TestAlbums.insert(TestAlbums.newAlbum("Trip"));
        // Each colour sets one high bit per channel after masking with 0x808080, which the frame
        // check in the GIF test relies on.
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            TestAlbums.importPhoto(album, TestAlbums.save(bitmap, color + ".jpg", Bitmap.CompressFormat.JPEG, 90));
        }
        service = Robolectric.buildService(ExportService.class).create().get();
        // Without this registration a bindService from the activity would not reach the service
        // built above, and the screen would get no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExportService.class),
                service.onBind(null));
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void gifExportReportsProgressThenPlaysSharesAndDiscards() throws Exception {
        ExportActivity activity = open();
        ((Spinner) activity.findViewById(R.id.file_format_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.resolution_spinner)).setSelection(0);
        ((SeekBar) activity.findViewById(R.id.seek_bar_fps)).setProgress(4);
        // Lets the listeners for the spinner and seek bar changes run before the toggle reads the
        // settings.
        ShadowLooper.idleMainLooper();
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        Relay relay = start(activity);
        // From here the export thread is blocked inside Relay.sendMessageAtTime, so the export is
        // frozen mid-run while the test changes the album.
        await(relay.progressed);
        // A photo row that arrives mid-export makes the count loader deliver: the settings stay locked.
        Photo late = new Photo();
        late.uid = "late";
        late.albumUid = album.uid;
        late.onDisk = false;
        LocalContentDao.insertPhoto(app, late);
        ExportConfigFragment config = (ExportConfigFragment) activity.getFragmentManager()
                .findFragmentByTag(ExportConfigFragment.TAG);
        // Four counts the three imported photos plus the late row, which shows the loader
        // delivered again while the export was held.
        TestAlbums.await(() -> ReflectionHelpers.<Integer>getField(config, "photoCount") == 4);
        assertFalse(activity.findViewById(R.id.file_format_spinner).isEnabled());
        relay.go.countDown();
        finish(relay);

        File gif = MediaFiles.getGifFile(album);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        // Three frames, although the album holds four rows by the time the export finishes.
        assertEquals(3, reader.getNumImages(true));
        int colors = 0;
        for (int i = 0; i < 3; i++) {
            BufferedImage frame = reader.read(i);
            assertEquals("160x160", frame.getWidth() + "x" + frame.getHeight());
            IIOMetadataNode control = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i)
                    .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
            // GIF delay times are in hundredths of a second, so 13 means 130 ms per frame.
            assertEquals("13", control.getAttribute("delayTime"));
            // Red gives 0x800000, green 0x008000 and blue 0x000080 after masking; all three frames
            // must show up for the OR to reach 0x808080.
            colors |= frame.getRGB(80, 80) & 0x808080;
        }
        assertEquals(0x808080, colors);
        // The notification's percentage at the first progress message; it matches one of three
        // frames done, 100 / 3 rounded down.
        assertEquals(33, relay.progress);
        assertEquals(100, bar.getProgress());
        // Once the export is done the progress notification is gone and the completion
        // notification carries the success text.
        assertNull(notifications.getNotification(ExportService.EXPORT_PROGRESS_NOTIFICATION_ID));
        assertEquals(app.getString(R.string.export_gif_successful_text), notifications
                .getNotification(ExportService.EXPORT_COMPLETED_NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));

        View gifView = activity.findViewById(R.id.gif_view);
        assertTrue(gifView.isShown());
        // The player is measured at the GIF's own width of 160.
        assertEquals(160, gifView.getMeasuredWidth());
        View actionBar = activity.getActionBar().getCustomView();
        actionBar.findViewById(R.id.action_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the actual send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.fromFile(gif).toString(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Discard deletes the file and puts the start-stop toggle back on screen.
        TestAlbums.click(actionBar.findViewById(R.id.action_discard));
        assertFalse(gif.exists());
        assertTrue(activity.findViewById(R.id.button_start_stop).isShown());
    }

    @Test
    public void toggleStopsRunningVideoExportThenMp4IsWritten() throws Exception {
        ExportActivity activity = open();
        Relay relay = start(activity);
        await(relay.progressed);
        assertEquals(33, relay.progress);
        // The second press of the toggle, while the export is held, stops the run; go then lets
        // the thread go on to report done.
        activity.findViewById(R.id.button_start_stop).performClick();
        relay.go.countDown();
        finish(relay);
        // A stopped run leaves no video file.
        assertNull(MediaFiles.getVideoFile(album));
        assertNull(notifications.getNotification(ExportService.EXPORT_PROGRESS_NOTIFICATION_ID));
        assertTrue(activity.findViewById(R.id.file_format_spinner).isEnabled());
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());

        // The new Relay's go is released at once, so this run passes its first progress message
        // without stopping.
        relay = start(activity);
        relay.go.countDown();
        finish(relay);
        File mp4 = MediaFiles.getVideoFile(album);
        // The file name comes from the album title given in setUp.
        assertEquals("Trip.mp4", mp4.getName());
        assertTrue(mp4.length() > 0);
        assertTrue(activity.findViewById(R.id.video_view).isShown());
    }

    @Test
    public void eachExportReplacesOnlyTheFileOfItsOwnFormat() throws Exception {
        // VIDEO, then GIF, then VIDEO again; after each later export both files must still exist.
        export(ExportFormat.VIDEO);
        File mp4 = MediaFiles.getVideoFile(album);
        export(ExportFormat.GIF);
        File gif = MediaFiles.getGifFile(album);
        assertTrue(mp4.exists() && gif.exists());
        export(ExportFormat.VIDEO);
        assertTrue(mp4.exists() && gif.exists());
    }

    /** The service's work for the intent that the start-stop toggle sends, with no screen bound. */
    private void export(ExportFormat format) {
        // Clearing first makes getNextStartedService return the intent that startExport just
        // queued.
        shadowOf(app).clearStartedServices();
        ExportService.startExport(app, album, format, 5, ExportSize.SMALL);
        // Runs synchronously on the test thread with whatever handler the service already has.
        service.onHandleIntent(shadowOf(app).getNextStartedService());
    }

    /** Opens the export screen with the intent the album's photo grid uses. */
    private ExportActivity open() throws Exception {
        return (ExportActivity) Screens.follow(new Intent(app, ExportActivity.class)
                .putExtra(BaseAlbumActivity.EXTRA_ALBUM, album));
    }

    /** Presses the toggle and hands the started intent to the service, as the system would. */
    private Relay start(ExportActivity activity) {
        Relay relay = new Relay();
        // Set before the toggle is pressed so that even the first message of the new run goes
        // through the Relay.
        service.handler = relay;
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.button_start_stop).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
        return relay;
    }

    private static void finish(Relay relay) {
        await(relay.done);
        // Messages forwarded to the screen's handler wait on the main looper, so it is idled
        // before screen state is checked.
        ShadowLooper.idleMainLooper();
    }

    private static void await(CountDownLatch latch) {
        try {
            // A latch still open after 30 seconds fails the test; this also runs on the export
            // thread when called from Relay.
            assertTrue(latch.await(30, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers, including sendMessageAtTime, need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    /** Passes the service's messages on to the screen; holds the export at its first progress until go. */
    private final class Relay extends Handler {
        /**
         * Read when the Relay is built, so the screen's handler must already exist when start
         * runs.
         */
        final Handler screen = ExportConfigFragment.getHandler();
        final CountDownLatch progressed = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        int progress;

        Relay() {
            // The main looper is only needed by the constructor; messages never reach this
            // handler's own queue, since sendMessageAtTime passes them on.
            super(Looper.getMainLooper());
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            int what = msg.what;
            // Only the first progress message is held; once progressed is at zero, later ones pass
            // straight through.
            if (what == ExportService.MSG_EXPORT_PROGRESS && progressed.getCount() > 0) {
                // Records the percentage the progress notification shows at the moment of the
                // first progress message.
                progress = notifications.getNotification(ExportService.EXPORT_PROGRESS_NOTIFICATION_ID)
                        .extras.getInt(Notification.EXTRA_PROGRESS);
                progressed.countDown();
                // Blocks the sending thread, which is the export, until the test counts down go.
                await(go);
            }
            boolean sent = screen.sendMessageAtTime(msg, uptimeMillis);
            // Counted down after forwarding, so when finish idles the main looper the done message
            // is already queued for the screen.
            if (what == ExportService.MSG_EXPORT_DONE) done.countDown();
            return sent;
        }
    }
}

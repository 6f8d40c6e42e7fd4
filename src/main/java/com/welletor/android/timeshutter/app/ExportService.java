/*
 * Runs album exports to a GIF or a video on the IntentService worker thread, one request at a
 * time. startExport packs the album, format, frame rate and size into an intent. onHandleIntent
 * reads them back, derives a square output edge from the screen's shorter side, and dispatches on
 * the intent's action to exportGif or exportVideo. Each export loads the album's photos, builds an
 * Exporter over their cropped files, shows a foreground progress notification and ends with a
 * result notification. Progress also goes out as Messages to the handler field while it is
 * non-null, and onUnbind clears that field.
 */
package com.welletor.android.timeshutter.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.android.timeshutter.model.encoder.ExportFormat;
import com.welletor.android.timeshutter.model.encoder.ExportSize;
import com.welletor.android.timeshutter.model.encoder.Exporter;
import com.welletor.android.timeshutter.model.encoder.GifExporter;
import com.welletor.android.timeshutter.model.encoder.MuxerWriter;
import com.welletor.android.timeshutter.model.encoder.ProgressListener;
import com.welletor.android.timeshutter.model.encoder.RawStreamWriter;
import com.welletor.icv.android.ourtimes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportService extends IntentService {
    public static final String TAG = ExportService.class.getSimpleName();
    Notification.Builder notificationBuilder;
    NotificationManager notificationManager;

    /**
     * Flag indicating whether we're locked for Export.
     */
    boolean exporting;

    /**
     * The action is chosen from the format, so any format other than VIDEO becomes a GIF export.
     * onHandleIntent dispatches on this action but sizes the output from the format extra, so the
     * two must agree.
     */
    public static void startExport(Context context, Album album, ExportFormat format, int fps, ExportSize size) {
        Intent intent = new Intent(context, ExportService.class);
        if (format == ExportFormat.VIDEO) intent.setAction(ACTION_EXPORT_VIDEO);
        else intent.setAction(ACTION_EXPORT_GIF);
        intent.putExtra(EXTRA_ALBUM, album);
        intent.putExtra(EXTRA_EXPORT_SIZE, size);
        intent.putExtra(EXTRA_EXPORT_FPS, fps);
        intent.putExtra(EXTRA_EXPORT_FORMAT, format);
        context.startService(intent);
    }

    private static final String ACTION_EXPORT_VIDEO = "com.welletor.android.timeshutter.export_video";
    private static final String ACTION_EXPORT_GIF = "com.welletor.android.timeshutter.export_gif";

    private static final String EXTRA_ALBUM = "com.welletor.android.timeshutter.extra.album";
    private static final String EXTRA_EXPORT_SIZE = "com.welletor.android.timeshutter.extra.size";
    private static final String EXTRA_EXPORT_FPS = "com.welletor.android.timeshutter.extra.fps";
    private static final String EXTRA_EXPORT_FORMAT = "com.welletor.android.timeshutter.extra.format";

    /**
     * The name labels the worker thread that IntentService creates.
     */
    public ExportService() {
        super("AnimationExportService");
    }

    /**
     * Target for progress Messages. While it is null, sendProgressMessage drops every message;
     * onUnbind sets it back to null.
     */
    Handler handler;

    private final IBinder binder = new ExportServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the handler stops later messages from going to a client that has unbound.
        handler = null;
        return super.onUnbind(intent);
    }

    private Album album;
    ExportFormat format;
    ExportSize size;
    int fps;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            exporting = true;

            final String action = intent.getAction();
            album = intent.getParcelableExtra(EXTRA_ALBUM);
            format = (ExportFormat) intent.getSerializableExtra(EXTRA_EXPORT_FORMAT);
            size = (ExportSize) intent.getSerializableExtra(EXTRA_EXPORT_SIZE);
            // Falls back to 10 frames per second when the extra is absent.
            fps = intent.getIntExtra(EXTRA_EXPORT_FPS, 10);

            WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();

            Point screenSize = new Point();

            d.getSize(screenSize);
            // Using the shorter screen side gives the same result in portrait and landscape; for
            // example, both 1080x1920 and 1920x1080 yield 1080.
            int minLength = Math.min(screenSize.x, screenSize.y);
            int standardDimen;

            // A missing format extra leaves format null, and this switch then throws a
            // NullPointerException.
            switch (format) {
                case VIDEO:
                    standardDimen = ExportSize.forVideo(minLength);
                    break;
                case GIF:
                    standardDimen = ExportSize.forGif(minLength);
                    break;
                default:
                    throw new IllegalStateException("Only supports video and gif formats");
            }

            // The compound assignment converts the scaled product back to int. The same value is
            // then passed as both width and height, so the output is square.
            standardDimen *= size.scale;

            // Dispatch follows the action, not the format. An action matching neither constant
            // runs no export.
            if (ACTION_EXPORT_VIDEO.equals(action)) {
                exportVideo(album, fps, standardDimen, standardDimen);
            } else if (ACTION_EXPORT_GIF.equals(action)) {
                exportGif(album, fps, standardDimen, standardDimen);
            }

            exporting = false;
        }
    }

    /**
     * Exporter of the most recent request; it stays in this field after the export returns.
     */
    Exporter encoder;

    private void exportGif(Album album, int fps, int width, int height) {
        // XXX: always override, or ask for extra.
        File outputFile = MediaFiles.getGifFile(album);
        // Removes any earlier GIF of this album before exporting. The result of the delete is not
        // checked.
        if (outputFile != null && outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }

        String albumUid = album.uid;
        // Only photos flagged on disk are used, oldest first by date taken. An album without a uid
        // gets an empty list.
        album.photos = albumUid == null ? new ArrayList<Photo>()
                : LocalContentDao.queryPhotos(this, "album_uid = ? AND on_disk = ?",
                new String[]{albumUid, "1"}, "date_taken ASC");

        // With no photos the method returns before any notification or message, so a bound client
        // receives neither STARTED nor DONE.
        if (album.photos == null || album.photos.size() == 0) {
            // TODO: toast.
            return;
        }

        showProgressNotification(album, ExportFormat.GIF);

        final LocalPathManager pathManager = LocalPathManager.getInstance();

        // The inputs are the cropped copy of each photo, kept in the query order.
        final String outputPath = pathManager.getGifPath(album);
        final List<String> inputList = new ArrayList<String>();
        for (Photo p : album.photos)
            inputList.add(pathManager.getCroppedFilePath(p));

        encoder = new GifExporter(inputList, outputPath, width, height, fps);
        // the size estimate is computed but not used
        encoder.estimateSize();

        // The listener reads the notification builder and manager that showProgressNotification
        // has just stored.
        encoder.setProgressListener(new ExportProgressListener(this, album));
        boolean result = encoder.export();

        showResultNotification(album, ExportFormat.GIF, result);
    }

    private void exportVideo(Album album, int fps, int width, int height) {
        File outputFile = MediaFiles.getVideoFile(album);
        if (outputFile != null && outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }

        String albumUid = album.uid;
        // Unlike the GIF query, this one does not filter on on_disk, so every photo of the album
        // is passed in.
        album.photos = albumUid == null ? new ArrayList<Photo>()
                : LocalContentDao.queryPhotos(this, "album_uid = ? ",
                new String[]{albumUid}, "date_taken ASC");

        if (album.photos == null || album.photos.size() == 0) {
            // TODO: toast.
            return;
        }

        showProgressNotification(album, ExportFormat.VIDEO);

        final LocalPathManager pathManager = LocalPathManager.getInstance();

        final String outputPath = pathManager.getVideoPath(album);
        final List<String> inputList = new ArrayList<String>();
        for (Photo p : album.photos)
            inputList.add(pathManager.getCroppedFilePath(p));

        boolean result = false;
        // An earlier export's encoder must not run again when no new one can be made.
        encoder = null;
        // API 18 and later go straight to MuxerWriter. Older releases write a raw H.264 stream to
        // a cache file named by a random UUID, and RawStreamWriter gets that path along with the
        // final output path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            encoder = new MuxerWriter(inputList, outputPath, width, height, fps);
        } else {
            // use h264 encoder + file muxer
            File cacheDir = FileUtils.getCacheDirectory(this);
            // Without a cache directory no encoder is made; result stays false and the failure
            // notice is shown.
            if (cacheDir != null) {
                File outFile = new File(cacheDir.getAbsolutePath(), ShutterUtils.generateUuidString() + ".h264");
                encoder = new RawStreamWriter(inputList, outputPath, outFile.getAbsolutePath(), width, height, fps);
            }
        }

        if (encoder != null) {
            encoder.setProgressListener(new ExportProgressListener(this, album));
            result = encoder.export();
        }
        showResultNotification(album, ExportFormat.VIDEO, result);
    }

    /**
     * Progress and foreground share one ID, so progress updates replace the foreground notice in
     * place. The completion notice uses the next ID so it can outlive it.
     */
    static final int EXPORT_FG_NOTIFICATION_ID = 826324188;
    static final int EXPORT_PROGRESS_NOTIFICATION_ID = EXPORT_FG_NOTIFICATION_ID;
    static final int EXPORT_COMPLETED_NOTIFICATION_ID = EXPORT_FG_NOTIFICATION_ID + 1;

    /**
     * Builds a tap target whose back stack is album collection, then photo grid, then the export
     * screen for this album. It then promotes the service to the foreground with an ongoing
     * notice.
     */
    private void showProgressNotification(Album album, ExportFormat format) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent i;
        i = new Intent(this, AlbumCollectionActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        stackBuilder.addNextIntent(i);
        i = new Intent(this, PhotoGridActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(EXTRA_ALBUM, album);
        stackBuilder.addNextIntent(i);
        i = new Intent(this, ExportActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(EXTRA_ALBUM, album);
        stackBuilder.addNextIntent(i);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new export reuse one PendingIntent,
        // replacing its extras with the latest album.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        final Resources resources = getResources();
        String contentTitle = resources.getString(R.string.export_notification_title, album.title);
        String contentText = resources.getString((format == ExportFormat.VIDEO) ?
                R.string.export_video_progress_text : R.string.export_gif_progress_text);

        notificationBuilder = new Notification.Builder(this)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            notificationBuilder.setShowWhen(false);
        }
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the completion notice of an earlier export so it does not sit beside the new
        // progress notice.
        notificationManager.cancel(EXPORT_COMPLETED_NOTIFICATION_ID);

        Notification n = notificationBuilder.build();
        // These flags keep the notice from being swiped away while the export runs.
        n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        startForeground(EXPORT_FG_NOTIFICATION_ID, n);

        // For STARTED, arg1 is 0 and obj is the album.
        sendProgressMessage(MSG_EXPORT_STARTED, 0, album);
    }

    /**
     * Needs showProgressNotification to have run first, because it uses the builder and manager
     * stored there. Both export methods reach this call only after that.
     */
    private void showResultNotification(Album album, ExportFormat format, boolean succeed) {
        // stopForeground(false) leaves the notice in place, so the explicit cancel is what removes
        // the progress notice.
        stopForeground(false);
        notificationManager.cancel(EXPORT_FG_NOTIFICATION_ID);

        // A completion notice is posted only when ShutterUtils.isAppInForeground returns false.
        // The DONE message is sent either way.
        if (!ShutterUtils.isAppInForeground(this)) {
            Resources resources = getResources();
            String contentText;
            if (format == ExportFormat.VIDEO) {
                contentText = resources.getString(succeed ?
                        R.string.export_video_successful_text :
                        R.string.export_video_failed_text);
            } else {
                contentText = resources.getString(succeed ?
                        R.string.export_gif_successful_text :
                        R.string.export_gif_failed_text);
            }

            // setProgress(0, 0, false) removes the bar, and the empty content info clears the
            // percent left by onProgress.
            notificationBuilder
                    .setProgress(0, 0, false)
                    .setContentInfo("")
                    .setContentText(contentText);

            Notification n = notificationBuilder.build();
            // FLAG_AUTO_CANCEL dismisses the notice once it is tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(EXPORT_COMPLETED_NOTIFICATION_ID, n);
        }

        // arg1 carries the result: 1 for success, 0 for failure.
        sendProgressMessage(MSG_EXPORT_DONE, succeed ? 1 : 0, album);
    }

    final void sendProgressMessage(int what, int arg1, Object obj) {
        // Read once: onUnbind may clear the field on the main thread meanwhile.
        Handler handler = this.handler;
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = 0;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * What codes for handler Messages. STARTED has arg1 0, PROGRESS has a whole percent in arg1,
     * and DONE has 1 or 0. obj is always the album and arg2 is always 0.
     */
    final static int MSG_EXPORT_STARTED = 1;
    final static int MSG_EXPORT_PROGRESS = 2;
    final static int MSG_EXPORT_DONE = 3;

    /**
     * Progress listener of both exports. It relies on showProgressNotification having already set
     * the service's builder and manager.
     */
    static final class ExportProgressListener implements ProgressListener {
        ExportProgressListener(final ExportService service, final Album album) {
            this.service = service;
            this.album = album;
        }

        @Override
        public final void onProgress(float progress) {
            // The fraction becomes a truncated percent. For example, 0.457 gives 45 for the bar,
            // "45%" as content info and 45 as the message's arg1.
            this.service.notificationBuilder.setProgress(100, (int) (progress * 100.0F), false).setContentInfo((int) (progress * 100.0F) + "%");
            Notification notification = this.service.notificationBuilder.build();
            // The flags are set again because each build returns a fresh Notification without
            // them.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            this.service.notificationManager.notify(EXPORT_FG_NOTIFICATION_ID, notification);
            this.service.sendProgressMessage(MSG_EXPORT_PROGRESS, (int) (progress * 100.0F), this.album);
        }

        final Album album;
        final ExportService service;
    }
}

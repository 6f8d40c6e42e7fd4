/*
 * Imports a list of shared image URIs into one album on the IntentService worker thread. For each
 * URI, a fresh PhotoImporter runs load, metadata, album template, decode and rotate in that order.
 * Any exception counts the URI as failed, and the loop moves on. A foreground notification shows
 * progress throughout, and a summary follows only when the app is not in the foreground. The image
 * loader's memory cache is shrunk for the run and enlarged after it.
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
import android.net.Uri;
import android.os.Build;

import com.nostra13.universalimageloader.cache.memory.impl.ResizableLruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.model.PhotoImporter;
import com.welletor.icv.android.ourtimes.R;

import java.util.ArrayList;

/**
 * Imports the given photos into the specified album.
 */
public class ImportService extends IntentService {
	private static final String TAG = ImportService.class.getSimpleName();

	private static final String ACTION_ADD_PHOTOS = "com.welletor.android.timeshutter.action.PhotoImportService";

	private static final String EXTRA_ALBUM = "com.welletor.android.timeshutter.extra.album";
	private static final String EXTRA_PHOTOS = "com.welletor.android.timeshutter.extra.PhotoUris";

	/**
	 * A utility method to start photo import.
	 */
	public static void startImport(Context context, Album album, ArrayList<Uri> photoUris) {
		Intent intent = new Intent(context, ImportService.class);
		intent.setAction(ACTION_ADD_PHOTOS);
		intent.putExtra(EXTRA_ALBUM, album);
		intent.putExtra(EXTRA_PHOTOS, photoUris);
		context.startService(intent);
	}

	public ImportService() {
		super("PhotoImportService");
	}

	private Notification.Builder notificationBuilder;
	private NotificationManager notificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_ADD_PHOTOS.equals(action)) {
				final Album album = intent.getParcelableExtra(EXTRA_ALBUM);
				final ArrayList<Uri> photoUris = intent.getParcelableArrayListExtra(EXTRA_PHOTOS);
				// The URI list must be non-null, since its size is read without a check. An empty
				// list skips the loop, so updateProgress, which divides by total, never runs.
				final int total = photoUris.size();

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				// addParentStack pulls in PhotoGridActivity's declared parents, so back navigation
				// from the tapped notice goes up through them.
				stackBuilder.addParentStack(PhotoGridActivity.class);

				Intent i = new Intent(this, PhotoGridActivity.class);
				i.putExtra(EXTRA_ALBUM, album);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				stackBuilder.addNextIntent(i);

				PendingIntent pendingIntent =
						stackBuilder.getPendingIntent(
								0,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
						);

				String contentTitle = getResources().getString(R.string.import_notification_title, album.title);
				notificationBuilder = new Notification.Builder(this)
						.setContentTitle(contentTitle)
						.setSmallIcon(R.drawable.ic_notification)
						.setContentIntent(pendingIntent);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					notificationBuilder.setShowWhen(false);
				}

				notificationManager = (NotificationManager)
						getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the summary of a previous import before the new run starts.
				notificationManager.cancel(IMPORT_COMPLETED_NOTIFICATION_ID);
				Notification n = notificationBuilder.build();
				n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				startForeground(IMPORT_FG_NOTIFICATION_ID, n);

				// Set the memory cache size
				int memoryBytes = ShutterUtils.getMemoryClassBytes(this);
				// The cast needs ImageLoader to be configured with a ResizableLruMemoryCache. The
				// cache is held at 8% of the memory class during the import and set to 40% after
				// it; for 67108864 bytes that is 5368709, then 26843546.
				ResizableLruMemoryCache memoryCache = (ResizableLruMemoryCache) ImageLoader.getInstance().getMemoryCache();
				memoryCache.resize((int) (memoryBytes * 0.08f));

				int success = 0;
				int fail = 0;
				PhotoImporter importer;
				for (Uri uri : photoUris) {
					try {
						// A new importer for each URI keeps one photo's state from carrying into
						// the next.
						importer = new PhotoImporter(this, album);
						importer.loadImageData(uri);
						importer.fillPhotoMetadata();
						importer.ensureAlbumTemplate();
						importer.decode();
						importer.rotate();
						success++;
					} catch (Exception e) {
						fail++;
					} finally {
						// This runs after both outcomes, so the notice advances once per URI.
						updateProgress(success, fail, total);
					}
				}
				memoryCache.resize((int) (memoryBytes * 0.4f));

				// stopForeground(false) keeps the notice, so it is cancelled by the progress ID,
				// which equals the foreground ID.
				stopForeground(false);
				notificationManager.cancel(IMPORT_PROGRESS_NOTIFICATION_ID);
				if (!ShutterUtils.isAppInForeground(this)) {
					Resources resources = getResources();
					String contentText;
					// The plural form is chosen by total. The failed variant gets success, total
					// and fail as format arguments; the other gets success and total.
					if (fail > 0) {
						contentText = resources
								.getQuantityString(R.plurals.import_complete_with_failed_notification_text,
										total, success, total, fail);
					} else {
						contentText = resources
								.getQuantityString(R.plurals.import_complete_notification_text,
										total, success, total);
					}

					notificationBuilder
							.setProgress(0, 0, false)
							.setContentInfo("");
					notificationBuilder.setContentText(contentText)
							.setContentInfo("");

					n = notificationBuilder.build();
					// Auto cancel lets a tap dismiss the summary.
					n.flags |= Notification.FLAG_AUTO_CANCEL;

					notificationManager.notify(IMPORT_COMPLETED_NOTIFICATION_ID, n);
				}
			}
		}
	}

	/**
	 * Update the notification to display progress.
	 */
	private void updateProgress(int success, int fail, int total) {
		// The percent counts all processed URIs, while the bar counts only successes. For example,
		// 3 done and 1 failed out of 8 shows "50%" with the bar at 3 of 8. The format arguments
		// here come in the order total, success, fail.
		String contentText, progress;
		if (fail > 0) {
			contentText = getResources().
					getQuantityString(R.plurals.import_progress_with_failed_notification_text,
							total, total, success, fail);
		} else {
			contentText = getResources().
					getQuantityString(R.plurals.import_progress_notification_text, total, total, success);
		}
		progress = (int) ((float) (success + fail) / total * 100f) + "%";

		notificationBuilder.setProgress(total, success, false)
				.setContentText(contentText)
				.setContentInfo(progress);
		Notification notification = notificationBuilder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		// Posting on the progress ID, which equals the foreground ID, replaces the foreground
		// notice in place.
		notificationManager.notify(IMPORT_PROGRESS_NOTIFICATION_ID, notification);
	}

	/**
	 * Progress shares the foreground ID so its updates replace that notice. The summary uses the
	 * next ID so it survives the cancel of the foreground notice.
	 */
	final static int IMPORT_FG_NOTIFICATION_ID = 926324190;
	final static int IMPORT_PROGRESS_NOTIFICATION_ID = IMPORT_FG_NOTIFICATION_ID;
	final static int IMPORT_COMPLETED_NOTIFICATION_ID = IMPORT_FG_NOTIFICATION_ID + 1;
}

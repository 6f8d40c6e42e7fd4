/*
 * Turns a fired reminder alarm into a notification for the album carried in the broadcast. The
 * album arrives as a parcelable extra, which SchedulingService attaches when it sets the alarm;
 * the rule and time extras added there are not read here. Tapping the notification opens a
 * three-screen back stack that ends at the camera for that album. Both the notification id and the
 * pending-intent request code are the album id cast to int, which is the same id SchedulingService
 * cancels by.
 */
package com.welletor.android.timeshutter.app.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.welletor.android.timeshutter.app.AlbumCollectionActivity;
import com.welletor.android.timeshutter.app.PhotoGridActivity;
import com.welletor.android.timeshutter.app.capture.CameraActivity;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.icv.android.ourtimes.R;

/**
 * BroadcastReceiver that shows a reminder notification when an album's alarm fires.
 * */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Album album = intent.getParcelableExtra("com.welletor.android.timeshutter.extra.album");

        // Without an album extra the broadcast is ignored, so no notification is posted.
        if (album != null) {
            // Build the notification
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The intents are added in back-stack order: the album collection at the bottom, this
            // album's photo grid above it, and the camera on top, so Back from the camera returns
            // to the grid and then to the collection.
            Intent activityIntent = new Intent(context, AlbumCollectionActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            stackBuilder.addNextIntent(activityIntent);
            activityIntent = new Intent(context, PhotoGridActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The photo grid and the camera both find the album by its uid string, not by the
            // numeric id.
            activityIntent.putExtra("com.welletor.android.timeshutter.extra.album_uid", album.uid);
            stackBuilder.addNextIntent(activityIntent);
            activityIntent = new Intent(context, CameraActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent.putExtra("com.welletor.android.timeshutter.extra.album_uid", album.uid);
            stackBuilder.addNextIntent(activityIntent);
            // Using the album id as the request code gives each album its own PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the uid stays current
            // when the same album notifies again.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) album.albumId,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Resources res = context.getResources();
            String title = res.getString(R.string.reminder_notification_title);
            // The album title is formatted into the text resource, so that resource takes one
            // format argument.
            String text = res.getString(R.string.reminder_notification_text, album.title);
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // Show the notification
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            // Sound, lights and vibration are OR-ed onto the built notification's defaults rather
            // than set through the builder.
            notification.defaults |= Notification.DEFAULT_SOUND |
                    Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            // Posting under the album id replaces any notification already showing for that album,
            // and setOnlyAlertOnce keeps such a replacement from alerting again. For albumId 12
            // the id is 12; ids beyond int range are truncated by the cast.
            nm.notify((int) album.albumId, notification);
        }
    }
}

package com.welletor.android.timeshutter.app;

import android.app.Notification;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.model.encoder.ProgressListener;

/**
 * Video progress listener. It relies on showProgressNotification having already set the service's
 * builder and manager.
 */
final class VideoProgressListener implements ProgressListener {

    VideoProgressListener(ExportService service, final Album album) {
        this.service = service;
        this.album = album;
    }

    @Override
    public final void onProgress(float progress) {
        // progress runs 0 to 1 and is truncated to a percent: 0.256 gives 25 and "25%".
        this.service.notificationBuilder.setProgress(100, (int) (progress * 100.0F), false).setContentInfo((int) (progress * 100.0F) + "%");
        Notification notification = this.service.notificationBuilder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        this.service.notificationManager.notify(ExportService.EXPORT_FG_NOTIFICATION_ID, notification);
        this.service.sendProgressMessage(ExportService.MSG_EXPORT_PROGRESS, (int) (progress * 100.0F), this.album);
    }

    final Album album;
    final ExportService service;
}

package com.welletor.android.timeshutter.app;

import android.app.Notification;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.model.encoder.ProgressListener;

/**
 * Video progress listener. It relies on showProgressNotification having already set the service's
 * builder and manager.
 */
final class ExportService$2 implements ProgressListener {

    ExportService$2(ExportService service, final Album album) {
        this.service = service;
        this.album = album;
    }

    @Override
    public final void onProgress(float progress) {
        // progress runs 0 to 1 and is truncated to a percent: 0.256 gives 25 and "25%".
        this.service.notificationBuilder.setProgress(100, (int) (progress * 100.0F), false).setContentInfo((int) (progress * 100.0F) + "%");
        Notification localNotification = this.service.notificationBuilder.build();
        // 0x2 and 0x20 are FLAG_ONGOING_EVENT and FLAG_NO_CLEAR; 826324188 is
        // EXPORT_FG_NOTIFICATION_ID.
        localNotification.flags = (0x2 | (0x20 | localNotification.flags));
        this.service.notificationManager.notify(826324188, localNotification);
        // 2 is MSG_EXPORT_PROGRESS.
        this.service.sendProgressMessage(2, (int) (progress * 100.0F), this.album);
    }

    final Album album;
    final ExportService service;
}

package com.welletor.android.timeshutter.app;

import android.content.Intent;
import android.view.View;

import com.welletor.android.timeshutter.content.local.FileUtils;

/**
 * Free space is checked before an album is created, so the warning comes before the settings
 * screen.
 */
final class NewAlbumClickListener implements View.OnClickListener {
    NewAlbumClickListener(final ImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (FileUtils.hasFreeSpace(this.activity.requiredBytes())) {
            // The new album returns through onActivityResult.
            this.activity.startActivityForResult(new Intent(this.activity, AlbumSettingsActivity.class), ImportActivity.CREATE_AND_IMPORT_ALBUM);
        } else DiskSpaceWarningDialog.newInstance().show(this.activity.getFragmentManager(), "DiskSpaceWarningDialog");
    }

    final ImportActivity activity;
}

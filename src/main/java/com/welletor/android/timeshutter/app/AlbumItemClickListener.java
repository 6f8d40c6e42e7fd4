package com.welletor.android.timeshutter.app;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.welletor.android.timeshutter.content.local.LocalContentDao;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    AlbumItemClickListener(final ImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
        // CursorAdapter.getItem moves the cursor to pos before albumFromCursor reads that row.
        this.activity.importAlbum(LocalContentDao.albumFromCursor((Cursor) this.activity.adapter.getItem(pos)));
    }

    final ImportActivity activity;
}

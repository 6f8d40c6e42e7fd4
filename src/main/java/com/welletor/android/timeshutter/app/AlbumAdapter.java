package com.welletor.android.timeshutter.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.view.AlbumFrameView;

/**
 * Album list adapter over the albums loader's cursor. Each row is an AlbumFrameView that reports
 * its frame to the activity and is bound at the frame stored in the activity's itemStates.
 */
final class AlbumAdapter extends CursorAdapter {
    private final AlbumCollectionActivity activity;

    public AlbumAdapter(Context context, AlbumCollectionActivity activity) {
        // Starts with no cursor until the loader's cursor arrives. Flag 0 means the adapter
        // neither requeries nor watches the cursor.
        super(context, null, 0);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        AlbumFrameView frameView = new AlbumFrameView(context);
        // Frame changes go to the activity, so itemStates survives rebinding and view reuse.
        frameView.setPositionListener(activity);
        return frameView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the row the cursor is positioned on for this view.
        Album album = LocalContentDao.albumFromCursor(cursor);
        // An album without a stored position starts at its newest frame.
        Integer position = activity.itemStates.get(album.uid);
        ((AlbumFrameView) view).setAlbum(album, position == null ? -1 : position);
    }
}

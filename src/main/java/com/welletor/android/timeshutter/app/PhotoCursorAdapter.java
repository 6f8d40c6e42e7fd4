/*
 * Connects the album's photo cursor to grid items by handing view creation and binding back to the
 * owning BaseAlbumActivity, so subclasses pick the view type while binding stays shared.
 */
package com.welletor.android.timeshutter.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.welletor.android.timeshutter.view.PhotoItemView;

final class PhotoCursorAdapter extends CursorAdapter {
    final BaseAlbumActivity activity;

    public PhotoCursorAdapter(BaseAlbumActivity context, Context c) {
        // Starts with no cursor; the activity supplies one through swapCursor when the photo
        // loader finishes.
        super(c, null, 0);
        activity = context;
    }

    @Override
    public final View newView(Context context, Cursor c, ViewGroup parent) {
        return activity.createPhotoItemView(context);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // firstLaunch is read on every bind, so changing it affects only later binds.
        activity.bindPhotoItem((PhotoItemView) view, context, cursor, activity.firstLaunch);
    }

}

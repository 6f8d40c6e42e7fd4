package com.welletor.android.timeshutter.view;

import com.welletor.android.timeshutter.content.Album;

/**
 * Told which frame an album cell shows, so the position can be restored when the cell is bound
 * again.
 */
public interface AlbumPositionListener {

    /**
     * Not called for an album with no frames. The position is an index into the album's on-disk
     * photos, oldest first.
     */
    void onAlbumPositionUpdated(Album album, int position);
}

/*
 * The grid calls onCreateActionMode when selection starts, then onItemCheckedStateChanged for each
 * check change, which keeps checkedPosition to a single album and shows delete only while one is
 * checked. Delete opens a ConfirmDialog, which finds this object through the activity's
 * selectionCallback and calls onDeleteConfirmed. Finishing the mode runs onDestroyActionMode,
 * which clears the state for the next selection.
 */
package com.welletor.android.timeshutter.app;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.welletor.android.timeshutter.app.reminder.SchedulingService;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.icv.android.ourtimes.R;

/**
 * Selection mode of the album grid. One album is checked at a time; checking another unchecks the
 * previous one. Delete asks for confirmation, then removes the album's rows, its files and its
 * reminder.
 */
final class SelectionModeCallback implements AbsListView.MultiChoiceModeListener, ConfirmationListener {
    private final AlbumCollectionActivity activity;
    /**
     * Kept so onDeleteConfirmed, called later from the dialog, can end the mode.
     */
    private ActionMode actionMode;
    /**
     * Set in onCreateActionMode; updateMenuVisibility relies on it.
     */
    private MenuItem deleteItem;
    boolean inSelectionMode;
    /**
     * Grid position of the checked album, or -1 for none.
     */
    int checkedPosition = -1;

    SelectionModeCallback(AlbumCollectionActivity activity) {
        this.activity = activity;
    }

    /**
     * Restores the checked position saved before recreation; the grid restores the check itself.
     */
    final void restoreCheckedPosition(int position) {
        checkedPosition = position;
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (checked) {
            // checkedPosition must change before the old item is unchecked, so the nested
            // unchecked call no longer matches it. For example, with 2 checked and a tap on 5: 5
            // is stored, then unchecking 2 finds 2 != 5 and keeps 5.
            final int previous = checkedPosition;
            checkedPosition = position;
            // Comes back here unchecked, which leaves checkedPosition as it is now.
            if (previous >= 0 && previous != position) {
                activity.gridView.setItemChecked(previous, false);
            }
        } else if (position == checkedPosition) {
            // Unchecking the checked album leaves none, which hides delete.
            checkedPosition = -1;
        }
        updateMenuVisibility();
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        inSelectionMode = true;
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.album_action_mode, menu);
        deleteItem = menu.findItem(R.id.album_collection_cab_delete);
        mode.setTitle(R.string.album_select_title);
        // Delete starts hidden unless restoreCheckedPosition stored a position first.
        updateMenuVisibility();
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu was not changed here; updateMenuVisibility toggles the item
        // directly.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.album_collection_cab_delete) {
            // With nothing checked the click is still consumed but no dialog opens.
            if (checkedPosition >= 0) {
                Album album = LocalContentDao.albumAt(activity.gridView.getAdapter(), checkedPosition);
                ConfirmDialog.newInstance(album.title, activity.getString(R.string.delete_album_confirm))
                        .show(activity.getFragmentManager(), "DeleteConfirmation");
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        inSelectionMode = false;
        checkedPosition = -1;
    }

    @Override
    public final void onDeleteConfirmed(int which) {
        // Cancel, or no album checked any more, does nothing and keeps the mode open.
        if (which == DialogInterface.BUTTON_POSITIVE && checkedPosition >= 0) {
            // The album is read again from the adapter at the position checked now.
            Album album = LocalContentDao.albumAt(activity.gridView.getAdapter(), checkedPosition);
            LocalContentDao.deleteAlbum(activity, album.uid);
            MediaFiles.deleteAlbumFiles(album);
            SchedulingService.requestCancelReminder(activity, album);
            // Ends the mode, so onDestroyActionMode resets checkedPosition to -1.
            actionMode.finish();
        }
    }

    private void updateMenuVisibility() {
        deleteItem.setVisible(checkedPosition >= 0);
    }
}

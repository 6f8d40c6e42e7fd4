/*
 * Runs multi-select on the photo grid. onCreateActionMode builds the contextual bar, its selection
 * button, and the delete and share items. Each checked-state change updates two maps keyed by
 * photo uid, one of photos and one of cropped-file URIs, which feed the share intent, the count
 * label and item visibility. Delete asks for confirmation first; onDeleteConfirmed clears the
 * album template if needed, removes database rows and then files, and ends the mode, which empties
 * both maps. onCreateActionMode must run before any check change, because the share provider, menu
 * items and selection helper are set only there.
 */
package com.welletor.android.timeshutter.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ShareActionProvider;

import com.android.ui.selection.PopupItem;
import com.android.ui.selection.SelectionMenu;
import com.android.ui.selection.SelectionMenuListener;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.ContentManager;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.ContextHandler;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.icv.android.ourtimes.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class PhotoSelectionCallback implements AbsListView.MultiChoiceModeListener,
        SelectionMenuListener, ConfirmationListener {
    private ActionMode actionMode;
    private PhotoGridActivity activity;
    SelectionMenu selectionHelper;
    private GridView gridView;
    /**
     * True between onCreateActionMode and onDestroyActionMode.
     */
    boolean actionModeActive;
    private ShareActionProvider shareProvider;
    private MenuItem deleteItem;
    private MenuItem shareItem;
    /**
     * Keyed by uid, so checking the same photo again replaces its entry rather than adding one;
     * selectedUris is updated in step with the same keys.
     */
    HashMap<String, Photo> selectedPhotos = new HashMap<String, Photo>();
    HashMap<String, Uri> selectedUris = new HashMap<String, Uri>();
    /**
     * Whether the select-all entry currently means deselect; selectAll flips it, and each new mode
     * resets it to false.
     */
    private boolean allSelected;


    public PhotoSelectionCallback(PhotoGridActivity photoGridActivity) {
        activity = photoGridActivity;
        // Read once here, so activity.gridView must already be set when this callback is built.
        gridView = activity.gridView;
        actionModeActive = false;
    }

    /**
     * Finds the popup entry with the select-all id by a linear scan and retitles it; if the helper
     * or the entry is missing, only the flag changes.
     */
    private void updateSelectAllLabel(boolean selected) {
        allSelected = selected;
        if (selectionHelper != null) {
            Iterator<PopupItem> i = selectionHelper.popupList.items.iterator();
            PopupItem option = null;
            while (true) {
                if (!i.hasNext()) {
                    option = null;
                    break;
                } else {
                    option = i.next();
                    if (option.id == R.id.action_select_all) break;
                }
            }
            if (option != null) {
                option.title = selectionHelper.context.getString(
                        selected ? R.string.deselect_all : R.string.select_all);
            }
        }
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        // The adapter item is the cursor moved to this position, which photoFromCursor reads as
        // one Photo.
        Photo photo = LocalContentDao.photoFromCursor(
                (Cursor) gridView.getAdapter().getItem(position));
        if (checked) {
            selectedPhotos.put(photo.uid, photo);
            selectedUris.put(photo.uid, Uri.parse(
                    LocalPathManager.getInstance().getCroppedFileUrl(
                            photo)));
        } else {
            selectedPhotos.remove(photo.uid);
            selectedUris.remove(photo.uid);
        }
        // An empty selection clears the share intent; otherwise three checked photos, for example,
        // send one ACTION_SEND_MULTIPLE with three image URIs in map order.
        shareProvider.setShareIntent(selectedPhotos.isEmpty() ? null :
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                new ArrayList<Uri>(
                                        selectedUris.values())));
        updateCountText();
        updateMenuVisibility();
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionModeActive = true;
        actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.photo_action_mode, menu);
        deleteItem = menu.findItem(R.id.photo_collection_cab_delete);
        shareItem = menu.findItem(R.id.photo_collection_cab_share);
        shareProvider = (ShareActionProvider) menu.findItem(
                R.id.photo_collection_cab_share).getActionProvider();

        View actionBarView = LayoutInflater.from(activity).inflate(
                R.layout.action_mode, null);
        mode.setCustomView(actionBarView);
        selectionHelper = new SelectionMenu(activity,
                (Button) actionBarView.findViewById(R.id.selection_menu), this);
        updateSelectAllLabel(false);
        updateCountText();
        updateMenuVisibility();
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.photo_collection_cab_delete:
                if (!selectedPhotos.isEmpty()) {
                    ConfirmDialog dialog;
                    // The template alone gets its own warning, the template with others gets
                    // another, and otherwise a plural message chosen by the count, so 4 photos
                    // picks the form for 4.
                    if (selectedPhotos.containsKey(activity.getAlbum().templateUid)) {
                        Resources res = activity.getResources();
                        if (selectedPhotos.size() == 1) {
                            dialog = ConfirmDialog.newInstance(null,
                                    res.getString(R.string.delete_template_confirm));
                        } else {
                            dialog = ConfirmDialog.newInstance(null,
                                    res.getString(R.string.delete_including_template_confirm));
                        }
                    } else {
                        dialog = ConfirmDialog.newInstance(null,
                                activity.getResources().getQuantityString(R.plurals.delete_selected_photos_confirm,
                                selectedPhotos.size()));
                    }
                    dialog.show(activity.getFragmentManager(),
                            "DeleteConfirmation");
                }
                break;
            default:
                // Unhandled items return false so the framework may handle them.
                retVal = false;
                break;
        }
        return retVal;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Ending the mode empties both maps, so the next mode starts with no selection.
        actionModeActive = false;
        selectedPhotos.clear();
        selectedUris.clear();
    }

    @Override
    public final boolean selectAll() {
        // Changes only rows whose state equals allSelected: with allSelected false, each unchecked
        // row is checked and checked rows are left alone. Each change comes back through
        // onItemCheckedStateChanged, which keeps the maps current.
        for(int i = 0; i < gridView.getCount(); i++) {
            if (gridView.isItemChecked(i) == allSelected) {
                gridView.setItemChecked(i, !allSelected);
            }
        }
        updateSelectAllLabel(!allSelected);
        return true;
    }

    @Override
    public final void onDeleteConfirmed(int choice) {
        // Any choice other than the positive button leaves the selection and the mode as they are.
        if (choice == DialogInterface.BUTTON_POSITIVE) {
            if (!selectedPhotos.isEmpty()) {
                ContentManager manager = ContentManager.getInstance();
                Album album = activity.getAlbum();
                Collection<Photo> photos = selectedPhotos.values();
                if (photos != null) {
                    // Clear the album's template when the template photo is being deleted.
                    if (album.templateUid != null) {
                        // Stops at the first match and passes the album with templateUid cleared
                        // to addAlbum before the rows are removed.
                        for (Photo photo : photos) {
                            if (photo.uid.equals(album.templateUid)) {
                                album.templateUid = null;
                                manager.addAlbum(album);
                                break;
                            }
                        }
                    }
                    ContextHandler store = manager.localStore;
                    // Files are removed only when deletePhotos reports success, so a failed
                    // database delete keeps every file.
                    if (photos != null && LocalContentDao.deletePhotos(store.context, photos)) {
                        for (Photo photo : photos) {
                            MediaFiles.deletePhotoFiles(photo);
                        }
                    }
                }
                // Ending the mode triggers onDestroyActionMode, which clears the selection maps.
                actionMode.finish();
            }
        }
    }


    private void updateCountText() {
        // The count both picks the plural form and fills its format argument, so 2 gives the form
        // for 2 with 2 inserted.
        String label = activity.getResources().getQuantityString(
                R.plurals.number_of_photos_selected,
                selectedPhotos.size(), selectedPhotos.size());
        selectionHelper.button.setText(label);
    }

    private void updateMenuVisibility() {
        // Delete and share are offered only while at least one photo is selected.
        deleteItem.setVisible(!selectedPhotos.isEmpty());
        shareItem.setVisible(!selectedPhotos.isEmpty());
    }

}

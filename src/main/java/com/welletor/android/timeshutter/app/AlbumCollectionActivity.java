/*
 * Shows the albums in a grid fed by a cursor loader, with menu actions for a new album,
 * multi-select and about. Tapping an empty album opens the camera for a result. Tapping any other
 * album opens its photo grid at the frame it is showing. A global layout listener places the
 * new-album tip under its menu item and enables it, and the tip then shows only while the album
 * list is empty. Album positions and the checked position survive recreation through the saved
 * instance state.
 */
package com.welletor.android.timeshutter.app;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.welletor.android.timeshutter.ShutterUtils;
import com.welletor.android.timeshutter.app.capture.CameraActivity;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.view.AlbumFrameView;
import com.welletor.android.timeshutter.view.AlbumPositionListener;
import com.welletor.icv.android.ourtimes.R;

import java.util.HashMap;

public class AlbumCollectionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AlbumPositionListener {

    private static final String TAG = AlbumCollectionActivity.class.getSimpleName();

    GridView gridView;
    private CursorAdapter albumAdapter;
    SelectionModeCallback selectionCallback;
    RelativeLayout newAlbumTipView;

    /**
     * Maps an album uid to the last position reported through onAlbumPositionUpdated. It is saved
     * with the instance state and cleared when the loader resets.
     */
    HashMap<String, Integer> itemStates;

    /**
     * Stays false until the layout listener has positioned the tip, so updateEmptyTip keeps the
     * tip hidden before that.
     */
    boolean loadFinished;
    /**
     * The frame of the empty album whose camera was opened, kept until the camera result arrives.
     */
    AlbumFrameView pendingFrameView;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_album_collection);
        newAlbumTipView = (RelativeLayout) findViewById(R.id.new_album_tip_view);
        newAlbumTipView.setVisibility(View.GONE);

        gridView = (GridView) findViewById(R.id.grid_view);
        albumAdapter = new AlbumAdapter(this, this);
        gridView.setAdapter(albumAdapter);
        gridView.setOnItemClickListener(this);

        selectionCallback = new SelectionModeCallback(this);
        gridView.setMultiChoiceModeListener(selectionCallback);

        // Libraries are initialised only on a fresh start, not on recreation.
        if (savedState == null) {
            ShutterUtils.initLibraries(this);
        } else {
            itemStates = (HashMap<String, Integer>) savedState.getSerializable("item_states_key");
            // -1 stands for no checked position.
            selectionCallback.restoreCheckedPosition(savedState != null ? savedState.getInt("checked_position", -1) : -1);
        }
        // Null on a fresh start or when the saved bundle lacks the map.
        if (itemStates == null) {
            itemStates = new HashMap<String, Integer>();
        }


        // Results arrive in onLoadFinished, which fills the adapter.
        getLoaderManager().initLoader(0, null, this);
        loadFinished = false;

        View decorView = getWindow().getDecorView();

        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();

        // Places the new album tip under the new album menu item once the layout is known.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                View addNewAlbumView = findViewById(R.id.album_collection_menu_new_album);
                View arrowView = newAlbumTipView.findViewById(R.id.tip_arrow_view);

                // The menu item may not exist on early layouts, so the listener waits until it
                // does.
                if (addNewAlbumView != null) {
                    // Runs once, on the first layout that shows the menu item. The observer taken
                    // in onCreate died when the window was attached, so the listener is removed
                    // from the decor view's live one.
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int[] originalPos = new int[2];
                    addNewAlbumView.getLocationOnScreen(originalPos);

                    // Get the screen width
                    Point screenSize = new Point();
                    getWindowManager().getDefaultDisplay().getSize(screenSize);

                    int screenWidth = screenSize.x;

                    // The horizontal distance, from the right corner.
                    int rightMargin = screenWidth - originalPos[0] - addNewAlbumView.getWidth() / 2 - arrowView.getWidth() / 2;
                    // Example: on a 1080 px screen, a 96 px item at x=900 and a 40 px arrow give
                    // 1080-900-48-20 = 112, which puts the arrow's centre under the item's centre.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newAlbumTipView.getLayoutParams();
                    params.setMargins(0, 0, rightMargin, 0);
                    newAlbumTipView.setLayoutParams(params);

                    // The tip may be shown only after it has been placed, so this flag is set here
                    // before updating the tip.
                    loadFinished = true;
                    updateEmptyTip();

                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("item_states_key", itemStates);
        // Restored in onCreate through restoreCheckedPosition.
        outState.putInt("checked_position", selectionCallback.checkedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id) {
            case R.id.album_collection_menu_new_album:
                // Shows a warning instead of album settings when storage is low.
                if (!FileUtils.hasEnoughSpace()) {
                    // Space is not enough
                    DiskSpaceWarningDialog.newInstance().show(getFragmentManager(), "DiskSpaceWarningDialog");
                } else {
                    startActivity(new Intent(this, AlbumSettingsActivity.class));
                }
                result = true;
                break;
            case R.id.album_collection_menu_select:
                gridView.startActionMode(selectionCallback);
                result = true;
                break;
            case R.id.album_collection_menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While selection mode is on, a tap toggles the cell's check instead of opening anything.
        if (selectionCallback.inSelectionMode) {
            gridView.setItemChecked(position, !gridView.isItemChecked(position));
        } else {
            Album album = LocalContentDao.albumAt(albumAdapter, position);

            AlbumFrameView frameView = (AlbumFrameView) view;
            // An empty album goes straight to the camera. Its frame is kept so that the result can
            // tell it to move.
            if (frameView.isEmptyAlbum()) {
                pendingFrameView = frameView;
                openCamera(album);
            } else {
                // Passes the frame index so the photo grid can start at the photo this cell is
                // showing.
                int frameIndex = frameView.getCurrentFrameIndex();
                Intent intent = new Intent(this, PhotoGridActivity.class);
                intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
                intent.putExtra("com.welletor.android.timeshutter.extra.preferred_start_position", frameIndex);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code matches the one openCamera uses.
        if (requestCode == 923592491) {
            // Coming back from camera.
            if (resultCode == RESULT_OK) {
                Album updatedAlbum = data.getParcelableExtra("com.welletor.android.timeshutter.extra.album");
                // Only the frame whose album uid matches the returned album is told to move to its
                // new position.
                if (pendingFrameView != null && updatedAlbum.uid.equals(pendingFrameView.getAlbum().uid)) {
                    pendingFrameView.setShouldMoveToNewPosition(true);
                }
            }
            // Cleared on success and on cancel, so a stale frame is never reused.
            pendingFrameView = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return LocalContentDao.createAlbumsLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the old one, and the tip is then rechecked against the new
        // count.
        albumAdapter.swapCursor(data);
        updateEmptyTip();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        albumAdapter.swapCursor(null);
        // Saved positions are dropped together with the data.
        itemStates.clear();
    }

    @Override
    public final void onAlbumPositionUpdated(Album album, int position) {
        itemStates.put(album.uid, position);
    }

    final void openCamera(Album album) {
        // Same space check as the new-album menu action.
        if (!FileUtils.hasEnoughSpace()) {
            // Space is not enough
            DiskSpaceWarningDialog.newInstance().show(getFragmentManager(), "DiskSpaceWarningDialog");
        } else {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("com.welletor.android.timeshutter.extra.album", album);
            startActivityForResult(intent, 923592491);
        }
    }


    final void updateEmptyTip() {
        // The tip shows only when it has been positioned and the adapter holds no albums.
        if (loadFinished && albumAdapter.getCount() <= 0) {
            // A new album tip view.
            newAlbumTipView.setVisibility(View.VISIBLE);
        } else {
            newAlbumTipView.setVisibility(View.GONE);
        }
    }


}

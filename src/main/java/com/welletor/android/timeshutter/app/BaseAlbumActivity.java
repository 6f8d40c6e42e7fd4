/*
 * Base for screens that show one album's photos. onCreate resolves the album from saved state,
 * from a parcel extra, or from a uid lookup, and closes the activity if none is found. Otherwise
 * it builds a PhotoCursorAdapter, lets the subclass set up its views, and starts two loaders: one
 * keeps the album row and title current, and one feeds the photo cursor to the adapter. The
 * options menu opens the camera, settings and export screens when there is enough disk space. It
 * also toggles a stored show-date flag that subclasses apply through applyShowDate. Subclasses
 * supply item views, and bindPhotoItem fills them.
 */
package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.app.capture.CameraActivity;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.view.PhotoItemView;
import com.welletor.icv.android.ourtimes.R;

import java.util.Date;

public abstract class BaseAlbumActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String EXTRA_ALBUM =
            "com.welletor.android.timeshutter.extra.album";
    public static final String EXTRA_PREFERRED_POSITION =
            "com.welletor.android.timeshutter.extra.preferred_start_position";
    /**
     * Lets a caller pass only the album's uid; onCreate looks the album up with it when no
     * EXTRA_ALBUM parcel is given.
     */
    private static final String EXTRA_ALBUM_UID =
            "com.welletor.android.timeshutter.extra.album_uid";
    private static final String ALBUM_INSTANCE_STATE_KEY =
            "album_instance_state_key";

    private static final int CAMERA_REQUEST_CODE = 269376;

    protected CursorAdapter cursorAdapter;
    protected Album album;

    protected boolean showDate = false;
    /**
     * Set to true when the camera returns RESULT_OK; nothing here resets it, so it stays true for
     * the rest of this activity instance.
     */
    protected boolean resultOk = false;
    /**
     * Adapter position a subclass may start at; taken from the intent only on a fresh create, and
     * -1 when absent.
     */
    protected int preferredPosition = -1;

    /**
     * Read by PhotoCursorAdapter on every bind to choose the caching options for thumbnails;
     * nothing here changes it.
     */
    public boolean firstLaunch = true;

    public final Album getAlbum() {
        return album;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved album wins over the intent, and preferredPosition keeps its
        // default of -1.
        if (savedInstanceState != null) {
            setAlbum((Album) savedInstanceState.getParcelable(
                    ALBUM_INSTANCE_STATE_KEY));
        } else {
            Album theAlbum = getIntent().getParcelableExtra(EXTRA_ALBUM);
            // Falls back to the uid extra when no album parcel was passed; a missing uid or
            // unknown album leaves theAlbum null.
            if (theAlbum == null) {
                theAlbum = LocalContentDao.getAlbumByUid(this,
                        getIntent().getStringExtra(EXTRA_ALBUM_UID));
            }
            setAlbum(theAlbum);
            preferredPosition =
                    getIntent().getIntExtra(EXTRA_PREFERRED_POSITION, -1);

        }
        // Without an album there is nothing to show or query, so the activity closes before any
        // adapter or loader is created.
        if (album == null) {
            finish();
        } else {
            // The adapter exists before initContent runs, so subclasses can attach it to their
            // views there.
            cursorAdapter = new PhotoCursorAdapter(this, this);
            initContent(savedInstanceState);

            // Both loaders read album.uid in onCreateLoader, which is why they start only in the
            // branch where album is non-null.
            getLoaderManager().initLoader(1, null, this);
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (album != null) {
            outState.putParcelable(ALBUM_INSTANCE_STATE_KEY, album);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reread on every resume, so a value changed by another screen is applied
        // before the views show again.
        showDate = getSharedPreferences(
                "com.welletor.android.timeshutter.shared_preference", MODE_PRIVATE)
                .getBoolean("com.welletor.android.timeshutter.show_date_key", false);
        applyShowDate();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Syncs the checkable item with showDate each time the menu is about to be shown.
        menu.findItem(R.id.photo_grid_menu_show_date).setChecked(showDate);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.photo_grid_menu_add_photo:
                // Add, edit and export each show a warning dialog instead of opening their screen
                // when FileUtils reports too little space.
                if (!FileUtils.hasEnoughSpace()) {
                    DiskSpaceWarningDialog.newInstance().show(getFragmentManager(),
                            "DiskSpaceWarningDialog");
                } else {
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.putExtra(EXTRA_ALBUM, album);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                }
                break;
            case R.id.photo_grid_menu_show_date:
                // Flips the checkmark, stores the new value with apply, which writes
                // asynchronously, and lets the subclass redraw.
                item.setChecked(!item.isChecked());
                showDate = item.isChecked();
                getSharedPreferences(
                        "com.welletor.android.timeshutter.shared_preference",
                        MODE_PRIVATE).edit()
                        .putBoolean("com.welletor.android.timeshutter.show_date_key",
                                showDate)
                        .apply();
                applyShowDate();
                break;
            case R.id.photo_grid_menu_edit_album:
                if (!FileUtils.hasEnoughSpace()) {
                    DiskSpaceWarningDialog.newInstance().show(getFragmentManager(),
                            "DiskSpaceWarningDialog");
                } else {
                    Intent intent = new Intent(this, AlbumSettingsActivity.class);
                    intent.putExtra(EXTRA_ALBUM, album);
                    startActivity(intent);
                }
                break;
            case R.id.photo_grid_menu_export:
                if (!FileUtils.hasEnoughSpace()) {
                    DiskSpaceWarningDialog.newInstance().show(getFragmentManager(),
                            "DiskSpaceWarningDialog");
                } else {
                    Intent intent = new Intent(this, ExportActivity.class);
                    intent.putExtra(EXTRA_ALBUM, album);
                    startActivity(intent);
                }
                break;
            case android.R.id.home:
                Intent upIntent = getParentActivityIntent();
                // Finishes to go up when there is no parent intent or the parent can be reached in
                // this task; when shouldUpRecreateTask is true nothing is done here.
                if (upIntent == null || !shouldUpRecreateTask(upIntent)) {
                    finish();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Only a successful camera result sets resultOk; a cancelled one leaves the flag as it
            // was.
            if (resultCode == Activity.RESULT_OK) {
                resultOk = true;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Id 0 queries the photos of the album; id 1 queries the album row with a matching uid;
        // any other id yields null.
        if (id == 0) {
            loader = LocalContentDao.createPhotosLoader(this, album.uid);
        } else if (id == 1) {
            String uid = album.uid;
            loader = new CursorLoader(this, AlbumContract.CONTENT_URI, null,
                    "uid = ?", new String[]{uid}, null);
        }
        return loader;
    }

    /**
     * Dispatches a finished cursor by loader id. An album row replaces album and title only when
     * the cursor has a first row that converts to a non-null Album. A photo cursor is swapped into
     * the adapter.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 1) {
            if (cursor.moveToFirst()) {
                Album a = LocalContentDao.albumFromCursor(cursor);
                if (a != null) {
                    setAlbum(a);
                }
            }
        } else if (loader.getId() == 0) {
            cursorAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the photo cursor is held by the adapter, so only loader 0 has a cursor to release;
        // the album cursor was already read into album.
        if (loader.getId() == 0) {
            cursorAdapter.swapCursor(null);
        }
    }

    /**
     * Called once from onCreate after the adapter exists and before the loaders start, with the
     * saved state or null on a fresh start.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * Hook run after showDate changes, on every resume and on each toggle; empty by default.
     */
    protected void applyShowDate() {
    }

    /**
     * Supplies the item views that PhotoCursorAdapter creates for new rows.
     */
    protected abstract PhotoItemView createPhotoItemView(Context context);


    /**
     * A null album is stored, but the title stays unchanged.
     */
    private void setAlbum(Album a) {
        this.album = a;
        if (a != null) {
            this.setTitle(a.title);
        }
    }

    /**
     * Rebinds only when the row holds a different photo than the view shows, so binding the same
     * row again does not reload its thumbnail. newLaunch chooses disk-and-memory options over the
     * default ones.
     */
    protected void bindPhotoItem(PhotoItemView view, Context context, Cursor cursor, boolean newLaunch) {
        Photo photo = LocalContentDao.photoFromCursor(cursor);
        if (!photo.equals(view.getPhoto())) {
            view.photo = photo;
            // Clears the old image and any missing-picture mark first so a recycled view shows
            // nothing of the previous photo while the new one loads.
            view.imageView.setImageDrawable(null);
            view.infoView.setImageDrawable(null);
            // Loads the cropped file as a square of the small thumbnail size;
            // MissingPictureListener receives the loading events for this view.
            ImageLoader.getInstance().displayImage(
                    LocalPathManager.getInstance().getCroppedFileUrl(
                            photo),
                    new ImageViewAware(view.imageView),
                    newLaunch ? ImageConfig.diskAndMemoryOptions : ImageConfig.defaultOptions,
                    new ImageSize(ImageConfig.getSmallThumbnailSize(),
                            ImageConfig.getSmallThumbnailSize()),
                    new PhotoItemView.MissingPictureListener(view), null);
            // dateTaken is read as epoch milliseconds and formatted with the view's own date
            // format.
            view.formattedDate = view.dateFormat.format(
                    new Date(photo.dateTaken));
            view.dateTextView.setText(view.formattedDate);
        }
    }
}

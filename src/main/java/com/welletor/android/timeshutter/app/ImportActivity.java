/*
 * Receives shared images from ACTION_SEND or ACTION_SEND_MULTIPLE, rejecting GIFs and anything not
 * typed as an image, and finishes with a toast when nothing usable arrives. Otherwise it loads the
 * album list through the LoaderManager and only then inflates its layout, offering cancel,
 * create-new-album and pick-an-album choices. Both album paths end in importAlbum, which checks
 * free space against requiredBytes, hands the URIs to ImportService and finishes. A newly created
 * album comes back through onActivityResult under CREATE_AND_IMPORT_ALBUM.
 */
package com.welletor.android.timeshutter.app;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.local.FileUtils;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.icv.android.ourtimes.R;

import java.util.ArrayList;

/**
 * Shows display interface for importing photos to new or existing albums.
 */
public class ImportActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	public static final String TAG = ImportActivity.class.getSimpleName();

	/**
	 * Request code for AlbumSettingsActivity; onActivityResult matches on it.
	 */
	static final int CREATE_AND_IMPORT_ALBUM = 23490128;

	private ArrayList<Uri> photoUris;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, and here the content is set
		// later, in onLoadFinished.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		boolean isValidIntent = false;

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/") && !type.equals("image/gif")) {
				photoUris = new ArrayList<Uri>();
				Uri photoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				if (photoUri != null) photoUris.add(photoUri);
				// photoUris was just created, so validity comes down to whether the stream extra
				// was present.
				isValidIntent = photoUris != null && !photoUris.isEmpty();
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/") && !type.equals("image/gif")) {
				photoUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				isValidIntent = photoUris != null && !photoUris.isEmpty();
			}
		}

		if (!isValidIntent) {
			Toast.makeText(this, getResources().getString(R.string.import_mime_type_error), Toast.LENGTH_LONG).show();
			finish();
		} else {
			// C'mon boss, let's get this show on the road.
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CREATE_AND_IMPORT_ALBUM:
				if (resultCode == RESULT_OK) {
					// This key matches the album extra used by ExportService and ImportService.
					Album album = data.getParcelableExtra("com.welletor.android.timeshutter.extra.album");
					importAlbum(album);
				} else {
					// The user changed their mind and canceled the process.
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return LocalContentDao.createAlbumsLoader(this);
	}

	CursorAdapter adapter;

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		Cursor c = (Cursor) cursor;
		// The layout is set each time the loader delivers, so the list, the buttons and the
		// adapter are rebuilt for every new cursor.
		setContentView(R.layout.activity_photo_import);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

		ListView listView = (ListView) findViewById(R.id.import_album_list_view);

		findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));
		findViewById(R.id.create_new_album).setOnClickListener(new NewAlbumClickListener(this));

		// The adapter starts with no cursor and flag 0, so it does no automatic requery. The title
		// column fills text1 of each row.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
				null, new String[]{"title"}, new int[]{android.R.id.text1}, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AlbumItemClickListener(this));

		adapter.swapCursor(c);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// The adapter is null if a reset comes before any load has finished. Swapping in null
		// drops the old cursor.
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	/**
	 * Relies on photoUris being set, which onCreate ensures before the loader starts. When space
	 * is short, a warning dialog appears and the activity stays open.
	 */
	final void importAlbum(Album album) {
		// check space requirements
		// TODO: better check...
		if (FileUtils.hasFreeSpace(requiredBytes())) {
			ImportService.startImport(this, album, photoUris);
			Toast.makeText(this, getResources().getString(R.string.import_background_task), Toast.LENGTH_LONG).show();
			finish();
		} else {
			DiskSpaceWarningDialog.newInstance()
					.show(getFragmentManager(), "DiskSpaceWarningDialog");
		}
	}

	/**
	 * Allows 10 MiB per photo with a floor of 20 MiB, so one photo gives 20971520 bytes and five
	 * give 52428800. The 10L literal keeps the arithmetic in long.
	 */
	final long requiredBytes() {
		// TODO: better calculation.
		long requiredBytes = 10L * 1024 * 1024 * photoUris.size();
		if (requiredBytes <= 10L * 1024 * 1024 * 2) {
			requiredBytes = 10L * 1024 * 1024 * 2;
		}
		return requiredBytes;
	}

    static final class CancelClickListener implements View.OnClickListener {
        CancelClickListener(final ImportActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            this.activity.finish();
        }

        final ImportActivity activity;
    }

    static final class NewAlbumClickListener implements View.OnClickListener {
        NewAlbumClickListener(final ImportActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            // Checks space before the user fills in a new album; importAlbum checks again when the
            // result returns.
            if (FileUtils.hasFreeSpace(this.activity.requiredBytes())) {
                // The new album returns through onActivityResult.
                this.activity.startActivityForResult(new Intent(this.activity, AlbumSettingsActivity.class), CREATE_AND_IMPORT_ALBUM);
            } else DiskSpaceWarningDialog.newInstance().show(this.activity.getFragmentManager(), "DiskSpaceWarningDialog");
        }

        final ImportActivity activity;
    }

    static final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        AlbumItemClickListener(final ImportActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
            // CursorAdapter.getItem moves the shared cursor to pos and returns it, so
            // albumFromCursor reads the clicked row.
            this.activity.importAlbum(LocalContentDao.albumFromCursor((Cursor) this.activity.adapter.getItem(pos)));
        }

        final ImportActivity activity;
    }
}

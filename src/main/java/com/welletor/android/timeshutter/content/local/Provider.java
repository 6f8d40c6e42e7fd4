/*
 * Exposes the albums and photos SQLite tables through content URIs. The constructor registers list
 * and single-item patterns for each table, and query, getType, insert, delete and update all
 * dispatch on the resulting match code. onCreate opens one writable database that every operation
 * then uses. delete and update share resolveTableSelection, which maps a URI to its table and, for
 * item URIs, an id condition. Writes notify observers through the content resolver, and query
 * registers its cursor for those notifications.
 */
package com.welletor.android.timeshutter.content.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.PhotoContract;

public class Provider extends ContentProvider {
    public static final String TAG = Provider.class.getSimpleName();

    /**
     * Maps incoming URIs to the match codes that every switch below relies on.
     */
    private final UriMatcher uriMatcher;
    /**
     * Opened once in onCreate and shared by all operations; it stays null if opening fails.
     */
    private SQLiteDatabase database;
    private TimeShutterDatabaseHelper dbHelper;

    public Provider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Match codes: 1 = all albums, 2 = single album, 3 = all photos, 4 = single photo
        uriMatcher.addURI("com.welletor.timeshutter.provider", "albums", 1);
        // The "#" wildcard matches digits only, so codes 2 and 4 always carry a numeric row id as
        // the second path segment.
        uriMatcher.addURI("com.welletor.timeshutter.provider", "albums/#", 2);
        uriMatcher.addURI("com.welletor.timeshutter.provider", "photos", 3);
        uriMatcher.addURI("com.welletor.timeshutter.provider", "photos/#", 4);
    }

    @Override
    public boolean onCreate() {
        // Returning false tells the system the provider failed to start, which happens when no
        // writable database could be opened.
        return openDatabase(getContext());
    }

    private boolean openDatabase(Context context) {
        dbHelper = new TimeShutterDatabaseHelper(context);
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.e(TAG, "Unable to open database for writing.", e);
        }
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                builder.setTables("albums");
                if (sortOrder == null) {
                    sortOrder = BaseColumns._ID;
                }
                break;

            case 2:
                builder.setTables("albums");
                // For albums/12 the path segments are "albums" and "12", so get(1) yields "12" and
                // the clause becomes _id=12.
                builder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;

            case 3:
                builder.setTables("photos");
                if (sortOrder == null) {
                    sortOrder = BaseColumns._ID;
                }
                break;

            case 4:
                builder.setTables("photos");
                builder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on this URI, which insert, update and
        // delete send.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.welletor.timeshutter.album";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.welletor.timeshutter.album";
                break;
            case 3:
                type = "vnd.android.cursor.dir/vnd.welletor.timeshutter.photo";
                break;
            case 4:
                type = "vnd.android.cursor.item/vnd.welletor.timeshutter.photo";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUrl = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                long albumId = database.insert("albums", null, values);
                if (albumId >= 0) {
                    // Appends the new row id to the contract's content URI (id 8 gives a URI
                    // ending in /8) and notifies observers on that URI.
                    newUrl = ContentUris.appendId(AlbumContract.CONTENT_URI.buildUpon(), albumId).build();
                    getContext().getContentResolver().notifyChange(newUrl, null);
                }
                break;

            case 3:
                long photoId = database.insert("photos", null, values);
                if (photoId >= 0) {
                    newUrl = ContentUris.appendId(PhotoContract.CONTENT_URI.buildUpon(), photoId).build();
                    getContext().getContentResolver().notifyChange(newUrl, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (newUrl == null) {
            throw new SQLException("Failed to insert:" + uri);
        }
        return newUrl;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // results[0] is the table, and results[1] is the selection narrowed to the URI's id when
        // it has one.
        String[] results = resolveTableSelection(uri, selection);
        int rows = database.delete(results[0], results[1], selectionArgs);
        // The notification is sent even when no rows matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] results = resolveTableSelection(uri, selection);
        int updated = database.update(results[0], values, results[1], selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // ContentProvider's default implementation calls insert once for each value.
        return super.bulkInsert(uri, values);
    }

    /**
     * For example, albums/5 with selection "title=?" yields {"albums", "_id=5 AND (title=?)"}, and
     * an empty selection yields "_id=5". List URIs pass the selection through unchanged, including
     * null.
     */
    private String[] resolveTableSelection(Uri uri, String selection) {
        String table;
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "albums";
                break;
            case 2:
                String idSelection = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
                table = "albums";
                if (TextUtils.isEmpty(selection)) {
                    selection = idSelection;
                } else {
                    // The parentheses keep an OR inside the caller's selection from bypassing the
                    // id condition.
                    selection = idSelection + " AND (" + selection + ")";
                }
                break;
            case 3:
                table = "photos";
                break;
            case 4:
                idSelection = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
                table = "photos";
                if (TextUtils.isEmpty(selection)) {
                    selection = idSelection;
                } else {
                    selection = idSelection + " AND (" + selection + ")";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return new String[]{table, selection};
    }
}

/*
 * Creates and versions the SQLite file that holds the album and photo tables. onCreate builds both
 * tables, each keyed by an autoincrement _id and a unique uid, plus an index on uid. A version
 * change runs onUpgrade, which drops both tables and their indexes and recreates them empty, so
 * stored rows do not survive a schema bump. Each time a writable database is opened, foreign key
 * enforcement is switched on for that connection.
 */
package com.welletor.android.timeshutter.content.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TimeShutterDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open call onUpgrade, which discards every album and photo
     * row.
     */
    private static final int DATABASE_VERSION = 19;

    public TimeShutterDatabaseHelper(Context context) {
        this(context, "timeshutter.db");
    }

    private TimeShutterDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The foreign_keys setting belongs to each connection, so it is set on every open rather
        // than once at creation.
        if (!db.isReadOnly()) {
            // Turn on referential integrity.
            final String query = "PRAGMA foreign_keys = ON;";
            db.execSQL(query);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE on uid means that inserting a row whose uid already exists deletes
        // the old row and stores the new one, instead of failing.
        String statement = "CREATE TABLE albums (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "uid TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + "alignment_mode INTEGER, "
                + "aspect_ratio FLOAT, "
                + "date_created INTEGER, "
                + "date_trashed INTEGER, "
                + "hidden_access INTEGER, "
                + "notes TEXT, "
                + "passcode_access INTEGER, "
                + "reminder_on INTEGER, "
                + "reminder_rrule TEXT, "
                + "reminder_time INTEGER, "
                + "template_mode INTEGER, "
                + "template_uid TEXT, "
                + "title TEXT);";
        db.execSQL(statement);
        statement = "CREATE INDEX albums_index"
                + " ON albums(uid);";
        db.execSQL(statement);

        // album_uid holds the owning album's uid as plain text with no REFERENCES clause. Removing
        // an album therefore leaves its photos unless they are deleted too, as
        // LocalContentDao.deleteAlbum does.
        statement = "CREATE TABLE photos ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "uid TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + "affine_transform TEXT, "
                + "caption TEXT, "
                + "cropped_file_path TEXT, "
                + "date_added INTEGER, "
                + "date_taken INTEGER, "
                + "date_trashed INTEGER, "
                + "edge_image_path TEXT, "
                + "face_feature TEXT, "
                + "flag INTEGER, "
                + "location TEXT, "
                + "notes TEXT, "
                + "on_disk INTEGER, "
                + "original_file_path TEXT, "
                + "rating INTEGER, "
                + "source INTEGER, "
                + "star INTEGER, "
                + "template INTEGER, "
                + "album_uid TEXT);";
        db.execSQL(statement);
        statement = "CREATE INDEX photos_index"
                + " ON photos(uid);";
        db.execSQL(statement);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the upgrade from failing when a table or index is already missing.
        // Neither table references the other, so the drop order does not matter.
        final String dropStatementAlbum = "DROP TABLE IF EXISTS albums";
        db.execSQL(dropStatementAlbum);
        final String dropIndexPhoto = "DROP INDEX IF EXISTS photos_index";
        db.execSQL(dropIndexPhoto);

        final String dropStatementPhoto = "DROP TABLE IF EXISTS photos";
        db.execSQL(dropStatementPhoto);
        final String dropIndexAlbum = "DROP INDEX IF EXISTS albums_index";
        db.execSQL(dropIndexAlbum);

        // Rebuilds the current schema in the now empty database.
        onCreate(db);
    }
}

/*
 * Maps between the app's Album and Photo objects and the album and photo tables behind a content
 * provider, reached through the Context's ContentResolver. Reads go through a cursor: the query
 * helpers move to a row and hand it to photoFromCursor or albumFromCursor, which copy each
 * non-NULL column into a new object, and then close the cursor. Writes go the other way through
 * the two toContentValues overloads, which feed insert and update. Deletions are collected into
 * ContentProviderOperation batches. The two CursorLoader factories give screens the same rows to
 * load in the background, and their cursors can be turned back into objects with albumAt or the
 * from-cursor helpers. The class keeps no state between calls, and every method is static.
 */
package com.welletor.android.timeshutter.content.local;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.widget.Adapter;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.PhotoContract;
import com.welletor.android.timeshutter.model.JsonCodec;
import com.welletor.android.timeshutter.model.TemplateMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LocalContentDao {

    /**
     * Deletes a set of photos from database
     *
     * @param context A Context object which provide API for database call
     * @param photos Set of photos to be deleted
     * @return true if the batch of deletions was applied; otherwise false
     *
     */
    public static boolean deletePhotos(Context context, Collection<Photo> photos) {
        // One delete is built per photo, each matching a single row by uid, so an empty collection
        // yields an empty batch.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Photo photo : photos) {
            final ContentProviderOperation operation = ContentProviderOperation
                    .newDelete(PhotoContract.CONTENT_URI)
                    .withSelection("uid = ?", new String[]{photo.uid})
                    .build();
            operations.add(operation);
        }

        boolean success = false;
        try {
            // Every delete is sent in one applyBatch call. Either checked exception below is
            // printed and reported as false, so callers learn only that the batch did not go
            // through, not which delete failed.
            context.getContentResolver().applyBatch("com.welletor.timeshutter.provider", operations);
            success = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes an album along with all corresponding photos from database
     *
     * @param context A Context object which provide API for database call
     * @param albumUid Uid of the album to be deleted
     * @return false when the provider failed the batch
     *
     */
    public static boolean deleteAlbum(Context context, String albumUid) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // With a null uid no operation is added, but the empty list is still passed to applyBatch
        // below and true is returned if that call does not throw.
        if (albumUid != null) {
            final ContentProviderOperation deleteAlbum = ContentProviderOperation
                    .newDelete(AlbumContract.CONTENT_URI)
                    .withSelection("uid = ? ", new String[]{albumUid})
                    .build();
            // Photos are matched by album_uid rather than by their own uid, so every photo filed
            // under the album goes into the same batch as the album row.
            final ContentProviderOperation deletePhoto = ContentProviderOperation
                    .newDelete(PhotoContract.CONTENT_URI)
                    .withSelection("album_uid = ? ", new String[]{albumUid})
                    .build();
            // The album delete is queued before the photo delete, and the batch carries them in
            // list order.
            operations.add(deleteAlbum);
            operations.add(deletePhoto);
        }

        // Each failure path returns false at once, so reaching the final return means applyBatch
        // completed without throwing.
        try {
            context.getContentResolver().applyBatch("com.welletor.timeshutter.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static Album getAlbumByUid(Context context, String uid) {
        // A null uid returns null without a query. Otherwise the first matching row is returned,
        // and the UNIQUE constraint on uid allows at most one.
        return (uid == null) ? null : queryAlbum(context, "uid = ? ", new String[]{uid});
    }

    public static int countPhotosInAlbum(Context context, String albumUid) {
        // Returns 0 for a null uid without any query. Otherwise the counting is done in the query
        // itself, so one aggregated row is read instead of loading every photo.
        int cnt = 0;
        if (albumUid != null) {
            Cursor cursor = null;
            try {
                // A count(*) projection without grouping returns a single row, so moveToFirst
                // lands on it; for example, an album with 12 photos gives one row holding 12.
                final String[] projection = new String[]{"count(*) as COUNT"};
                cursor = context.getContentResolver().query(PhotoContract.CONTENT_URI, projection, "album_uid = ?", new String[]{albumUid}, null);
                cursor.moveToFirst();
                cnt = cursor.getInt(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cnt;
    }

    /**
     * Matches by uid and returns the number of rows changed, which is 0 when no album has that
     * uid. The values also carry _id whenever album.albumId >= 0.
     */
    public static int updateAlbum(Context context, Album album) {
        return context.getContentResolver().update(AlbumContract.CONTENT_URI, toContentValues(album), "uid = ?", new String[]{album.uid});
    }

    /**
     * Returns only albums whose reminder_on column holds 1, newest date_created first. A null
     * context or a null cursor gives an empty list, never null.
     */
    public static List<Album> getRemindedAlbums(Context context) {
        // Booleans are stored as 1 or 0, so the string "1" selects albums whose reminder is on.
        final String[] selectionArgs = new String[] { "1" };
        final ArrayList<Album> albums = new ArrayList<>();

        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(AlbumContract.CONTENT_URI, null, "reminder_on = ?", selectionArgs, "date_created DESC");
            if (cursor != null) {
                // The list is pre-sized to the row count so it does not grow again while each
                // album is added.
                albums.ensureCapacity(cursor.getCount());
                // moveToFirst returns false on an empty result, which skips the loop. The do-while
                // reads the current row before advancing, so the first row is included.
                if (cursor.moveToFirst()) {
                    do {
                        albums.add(albumFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return albums;
    }

    /**
     * Runs a photo query with the caller's raw selection, arguments and sort order, and turns each
     * row into a Photo in cursor order. A null context or a null cursor gives an empty list.
     */
    public static List<Photo> queryPhotos(Context context, String selectionClause, String[] selectionArgs, String sortOrder) {
        final ArrayList<Photo> photos = new ArrayList<>();
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(PhotoContract.CONTENT_URI, null, selectionClause, selectionArgs, sortOrder);
            if (cursor != null) {
                photos.ensureCapacity(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        photos.add(photoFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * album.template is always overwritten: a null templateUid, or no matching photo row, sets it
     * to null. Returns true only when a template photo was found and attached. album itself must
     * be non-null.
     */
    public static boolean loadAlbumTemplate(Context context, Album album) {
        final String templateUid = album.templateUid;
        final Photo template = (templateUid == null) ? null : queryPhoto(context, "uid = ? ", new String[] {templateUid});
        album.template = template;

        return (template != null);
    }

    /**
     * Returns the first matching row as a Photo, or null when the query gives no cursor or no
     * rows. The finally block closes the cursor on every return path, including the early returns.
     */
    private static Photo queryPhoto(Context context, String selectionClause, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(PhotoContract.CONTENT_URI, null, selectionClause, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            return photoFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same shape as queryPhoto, but over the albums table and building an Album.
     */
    private static Album queryAlbum(Context context, String selectionClause, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AlbumContract.CONTENT_URI, null, selectionClause, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            return albumFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Helper function for converting a cursor to photo
     */
    public static Photo photoFromCursor(Cursor cursor) {
        Camera.Face face;
        Location location;

        // Every column index is resolved before any value is read, so a cursor lacking one of
        // these columns throws IllegalArgumentException from getColumnIndexOrThrow before a Photo
        // is built.
        final int colIndexId = cursor.getColumnIndexOrThrow("_id");
        final int colIndexUid = cursor.getColumnIndexOrThrow("uid");
        final int colIndexAffineTransform = cursor.getColumnIndexOrThrow("affine_transform");
        final int colIndexAlbumUid = cursor.getColumnIndexOrThrow("album_uid");
        final int colIndexCaption = cursor.getColumnIndexOrThrow("caption");
        final int colIndexCroppedFilePath = cursor.getColumnIndexOrThrow("cropped_file_path");
        final int colIndexDateAdded = cursor.getColumnIndexOrThrow("date_added");
        final int colIndexDateTaken = cursor.getColumnIndexOrThrow("date_taken");
        final int colIndexDateTrashed = cursor.getColumnIndexOrThrow("date_trashed");
        final int colIndexEdgeImagePath = cursor.getColumnIndexOrThrow("edge_image_path");
        final int colIndexFaceFeature = cursor.getColumnIndexOrThrow("face_feature");
        final int colIndexFlag = cursor.getColumnIndexOrThrow("flag");
        final int colIndexLocation = cursor.getColumnIndexOrThrow("location");
        final int colIndexNotes = cursor.getColumnIndexOrThrow("notes");
        final int colIndexOnDisk = cursor.getColumnIndexOrThrow("on_disk");
        final int colIndexOriginalFilePath = cursor.getColumnIndexOrThrow("original_file_path");
        final int colIndexRating = cursor.getColumnIndexOrThrow("rating");
        final int colIndexSource = cursor.getColumnIndexOrThrow("source");
        final int colIndexStar = cursor.getColumnIndexOrThrow("star");
        final int colIndexTemplate = cursor.getColumnIndexOrThrow("template");

        // Only the cursor's current row is read and the cursor is never moved. A NULL column
        // leaves that field at whatever new Photo() set.
        Photo photo = null;
        try {
            photo = new Photo();
            if (!cursor.isNull(colIndexId)) {
                photo.photoId = cursor.getLong(colIndexId);
            }
            if (!cursor.isNull(colIndexUid)) {
                photo.uid = cursor.getString(colIndexUid);
            }
            if (!cursor.isNull(colIndexAlbumUid)) {
                photo.albumUid = cursor.getString(colIndexAlbumUid);
            }
            if (!cursor.isNull(colIndexAffineTransform)) {
                // The transform is stored as JSON text and decoded by JsonCodec before it is
                // handed to setMatrix.
                photo.setMatrix(JsonCodec.matrixFromJson(cursor.getString(colIndexAffineTransform)));
            }
            if (!cursor.isNull(colIndexCaption)) {
                photo.caption = cursor.getString(colIndexCaption);
            }
            if (!cursor.isNull(colIndexCroppedFilePath)) {
                photo.croppedFilePath = cursor.getString(colIndexCroppedFilePath);
            }
            if (!cursor.isNull(colIndexDateAdded)) {
                photo.dateAdded = cursor.getLong(colIndexDateAdded);
            }
            if (!cursor.isNull(colIndexDateTaken)) {
                photo.dateTaken = cursor.getLong(colIndexDateTaken);
            }
            if (!cursor.isNull(colIndexDateTrashed)) {
                photo.dateTrashed = cursor.getLong(colIndexDateTrashed);
            }
            if (!cursor.isNull(colIndexEdgeImagePath)) {
                photo.edgeImagePath = cursor.getString(colIndexEdgeImagePath);
            }
            if (!cursor.isNull(colIndexFaceFeature)) {
                face = JsonCodec.faceFromJson(cursor.getString(colIndexFaceFeature));
                // A face that decodes to null leaves face null. Otherwise the face is
                // wrapped in Photo.ParcelableFace.
                photo.face = (face == null) ? null : new Photo.ParcelableFace(face);
            }
            if (!cursor.isNull(colIndexFlag)) {
                // Integer flags become booleans by testing for non-zero, so 1 reads as true and 0
                // as false.
                photo.flag = (cursor.getInt(colIndexFlag) != 0);
            }
            if (!cursor.isNull(colIndexLocation)) {
                location = JsonCodec.locationFromJson(cursor.getString(colIndexLocation));
                // A decoded location is copied into a fresh Location through the copy constructor.
                // A null decode leaves photo.location null.
                photo.location = (location == null) ? null : new Location(location);
            }
            if (!cursor.isNull(colIndexOnDisk)) {
                photo.onDisk = (cursor.getInt(colIndexOnDisk) != 0);
            }
            if (!cursor.isNull(colIndexNotes)) {
                photo.notes = cursor.getString(colIndexNotes);
            }
            if (!cursor.isNull(colIndexOriginalFilePath)) {
                photo.originalFilePath = cursor.getString(colIndexOriginalFilePath);
            }
            if (!cursor.isNull(colIndexRating)) {
                photo.rating = cursor.getInt(colIndexRating);
            }
            if (!cursor.isNull(colIndexSource)) {
                photo.source = cursor.getInt(colIndexSource);
            }
            if (!cursor.isNull(colIndexStar)) {
                photo.star = (cursor.getInt(colIndexStar) != 0);
            }
            if (!cursor.isNull(colIndexTemplate)) {
                photo.template = (cursor.getInt(colIndexTemplate) != 0);
            }
        } catch (CursorIndexOutOfBoundsException e) {
            // When the cursor is not on a valid row, for example before the first or after the
            // last, the getters throw CursorIndexOutOfBoundsException and the method returns null
            // instead of a half-filled Photo.
            photo = null;
        }
        return photo;
    }

    /**
     * Helper function for converting a cursor to album at current position
     *
     * Note: This function does not advance cursor to the next position.
     */
    public static Album albumFromCursor(Cursor cursor) {
        // As in photoFromCursor, a missing column throws here before any Album is created.
        final int colIndexId = cursor.getColumnIndexOrThrow("_id");
        final int colIndexUid = cursor.getColumnIndexOrThrow("uid");
        final int colIndexAlignmentMode = cursor.getColumnIndexOrThrow("alignment_mode");
        final int colIndexAspectRatio = cursor.getColumnIndexOrThrow("aspect_ratio");
        final int colIndexDateCreated = cursor.getColumnIndexOrThrow("date_created");
        final int colIndexDateTrashed = cursor.getColumnIndexOrThrow("date_trashed");
        final int colIndexHidden = cursor.getColumnIndexOrThrow("hidden_access");
        final int colIndexNotes = cursor.getColumnIndexOrThrow("notes");
        final int colIndexPasscode = cursor.getColumnIndexOrThrow("passcode_access");
        final int colIndexReminderOn = cursor.getColumnIndexOrThrow("reminder_on");
        final int colIndexReminderRrule = cursor.getColumnIndexOrThrow("reminder_rrule");
        final int colIndexReminderTime = cursor.getColumnIndexOrThrow("reminder_time");
        final int colIndexTemplateUid = cursor.getColumnIndexOrThrow("template_uid");
        final int colIndexTemplateMode = cursor.getColumnIndexOrThrow("template_mode");
        final int colIndexTitle = cursor.getColumnIndexOrThrow("title");

        Album album;
        try {
            album = new Album();

            if (!cursor.isNull(colIndexId)) {
                album.albumId = cursor.getLong(colIndexId);
            }
            if (!cursor.isNull(colIndexUid)) {
                album.uid = cursor.getString(colIndexUid);
            }
            if (!cursor.isNull(colIndexAlignmentMode)) {
                album.alignmentMode = cursor.getInt(colIndexAlignmentMode);
            }
            if (!cursor.isNull(colIndexAspectRatio)) {
                // aspect_ratio is read as a float, matching the FLOAT column in the albums table.
                album.aspectRatio = cursor.getFloat(colIndexAspectRatio);
            }
            if (!cursor.isNull(colIndexDateCreated)) {
                album.dateCreated = cursor.getLong(colIndexDateCreated);
            }
            if (!cursor.isNull(colIndexDateTrashed)) {
                album.dateTrashed = cursor.getLong(colIndexDateTrashed);
            }
            if (!cursor.isNull(colIndexHidden)) {
                album.hiddenAccess = (cursor.getInt(colIndexHidden) != 0);
            }
            if (!cursor.isNull(colIndexNotes)) {
                album.notes = cursor.getString(colIndexNotes);
            }
            if (!cursor.isNull(colIndexPasscode)) {
                album.passcodeAccess = (cursor.getInt(colIndexPasscode) != 0);
            }
            if (!cursor.isNull(colIndexReminderOn)) {
                album.reminderOn = (cursor.getInt(colIndexReminderOn) != 0);
            }
            if (!cursor.isNull(colIndexReminderRrule)) {
                album.reminderRrule = cursor.getString(colIndexReminderRrule);
            }
            if (!cursor.isNull(colIndexReminderTime)) {
                album.reminderTime = cursor.getLong(colIndexReminderTime);
            }
            if (!cursor.isNull(colIndexTemplateUid)) {
                album.templateUid = cursor.getString(colIndexTemplateUid);
            }
            if (!cursor.isNull(colIndexTemplateMode)) {
                // The stored integer is mapped back through TemplateMode.fromValue, which reverses
                // the templateMode.value written by toContentValues.
                album.templateMode = TemplateMode.fromValue(cursor.getInt(colIndexTemplateMode));
            }
            if (!cursor.isNull(colIndexTitle)) {
                album.title = cursor.getString(colIndexTitle);
            }
        } catch (CursorIndexOutOfBoundsException e) {
            // Returns null when the cursor is not positioned on a row.
            album = null;
        }

        return album;
    }

    public static Album albumAt(Adapter adapter, int position) {
        // The adapter item is cast to Cursor, so this works only with an adapter whose getItem
        // returns a Cursor moved to that position. Any other item type throws ClassCastException.
        return albumFromCursor((Cursor) adapter.getItem(position));
    }

    /**
     * Helper function for converting an album to ContentValues
     */
    public static ContentValues toContentValues(Album album) {
        // _id is written only when albumId >= 0. Leaving it out, for example with id -1, lets the
        // database assign one on insert.
        final ContentValues values = new ContentValues();

        if (album.albumId >= 0) {
            values.put("_id", album.albumId);
        }
        if (album.uid != null) {
            values.put("uid", album.uid);
        } else {
            values.putNull("uid");
        }
        // Primitive fields are always written, so an update through updateAlbum rewrites each of
        // them from the object.
        values.put("alignment_mode", album.alignmentMode);
        values.put("aspect_ratio", album.aspectRatio);
        values.put("date_created", album.dateCreated);
        values.put("date_trashed", album.dateTrashed);
        values.put("hidden_access", album.hiddenAccess);
        // Nullable strings get an explicit putNull, so an update sets the column to NULL instead
        // of leaving the old text in place.
        if (album.notes != null) {
            values.put("notes", album.notes);
        } else {
            values.putNull("notes");
        }
        values.put("passcode_access", album.passcodeAccess);
        values.put("reminder_on", album.reminderOn);
        if (album.reminderRrule != null) {
            values.put("reminder_rrule", album.reminderRrule);
        } else {
            values.putNull("reminder_rrule");
        }
        values.put("reminder_time", album.reminderTime);
        if (album.templateUid != null) {
            values.put("template_uid", album.templateUid);
        } else {
            values.putNull("template_uid");
        }
        // templateMode is dereferenced here, so it must not be null.
        values.put("template_mode", album.templateMode.value);
        values.put("hidden_access", album.hiddenAccess);
        if (album.notes != null) {
            values.put("notes", album.notes);
        } else {
            values.putNull("notes");
        }
        if (album.title != null) {
            values.put("title", album.title);
        } else {
            values.putNull("title");
        }
        return values;
    }

    /**
     * Inserts the photo row through the provider and sets photo.photoId from the returned URI,
     * which is also returned. A null URI leaves photoId as it was.
     */
    public static Uri insertPhoto(Context context, Photo photo) {
        final Uri uri = context.getContentResolver().insert(PhotoContract.CONTENT_URI, toContentValues(photo));
        if (uri != null) {
            // parseId reads the trailing number of the returned URI; for example, a URI ending in
            // /photos/42 gives 42.
            photo.photoId = ContentUris.parseId(uri);
        }
        return uri;
    }

    /**
     * Helper function for converting a photo to ContentValues, the inverse of photoFromCursor.
     * As for albums, _id is written only when photo.photoId >= 0, and null strings, matrix, face
     * and location are written as NULL.
     */
    public static ContentValues toContentValues(Photo photo) {
        final ContentValues values = new ContentValues();

        if (photo.photoId >= 0) {
            values.put("_id", photo.photoId);
        }
        values.put("uid", photo.uid);
        // The matrix, face and location are stored as JSON text from JsonCodec, the same encoding
        // that photoFromCursor decodes.
        values.put("affine_transform", JsonCodec.matrixToJson(photo.matrix));
        values.put("album_uid", photo.albumUid);
        values.put("caption", photo.caption);
        values.put("cropped_file_path", photo.croppedFilePath);
        values.put("date_added", photo.dateAdded);
        values.put("date_taken", photo.dateTaken);
        values.put("date_trashed", photo.dateTrashed);
        values.put("edge_image_path", photo.edgeImagePath);
        values.put("face_feature", JsonCodec.faceToJson(photo.face));
        // Booleans are stored as 1 or 0. This matches photoFromCursor's non-zero test and the
        // on_disk = "1" selection in createPhotosLoader.
        values.put("flag", photo.flag);
        values.put("location", JsonCodec.locationToJson(photo.location));
        values.put("notes", photo.notes);
        values.put("on_disk", photo.onDisk);
        values.put("original_file_path", photo.originalFilePath);
        values.put("rating", photo.rating);
        values.put("source", photo.source);
        values.put("star", photo.star);
        values.put("template", photo.template);
        return values;
    }

    /**
     * Creates a loader for albums
     *
     * @param context A Context object which provide API for database call
     *
     * @return Loader&lt;Cursor&gt; A CursorLoader, which is subclass of Loader
     */
    public static CursorLoader createAlbumsLoader(Context context) {
        final String sortOrder = "date_created DESC";
        // There is no selection, so the loader returns every album row, newest date_created first.
        final CursorLoader loader = new CursorLoader(context, AlbumContract.CONTENT_URI, null, null, null, sortOrder);
        return loader;
    }

    /**
     * Creates a loader for photos
     *
     * @param context A Context object which provide API for database call
     * @param albumUid Uid of the album with understanding which photos to be returned
     *
     * @return Loader&lt;Cursor&gt; A CursorLoader, which is subclass of Loader
     */
    public static CursorLoader createPhotosLoader(Context context, String albumUid) {
        // A null uid becomes an empty string so the selection still gets two string arguments. The
        // query then matches only rows whose album_uid is the empty string.
        if (albumUid == null) {
            albumUid = "";
        }
        // Only photos with on_disk set to 1 are loaded, oldest date_taken first.
        final String selectionClause = "album_uid = ? AND on_disk = ?";
        final String[] selectionArgs = new String[] {albumUid, "1"};
        final String sortOrder = "date_taken ASC";
        final CursorLoader loader = new CursorLoader(context, PhotoContract.CONTENT_URI, null, selectionClause, selectionArgs, sortOrder);
        return loader;
    }
}

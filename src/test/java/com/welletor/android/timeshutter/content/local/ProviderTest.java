/*
 * Checks the local content provider through the platform ContentResolver and the LocalContentDao
 * helpers, under Robolectric. Albums and photos are written as rows, read back and also sent
 * through a Parcel, and each copy must equal the original. The provider's URI matching is tested
 * too: collection and item URIs get their MIME types, and unknown paths are refused. Item URIs
 * limit queries, updates and deletes to their own row, and inserts notify observers on an open
 * cursor.
 */
package com.welletor.android.timeshutter.content.local;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.AlbumContract;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.PhotoContract;
import com.welletor.android.timeshutter.model.JsonCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Set again before each test by setUp, so every test uses the application's own resolver.
     */
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void albumAndPhotoRowsAndParcelsSurviveRoundTrip() {
        Album album = new Album();
        album.albumId = 7;
        album.uid = "a";
        album.aspectRatio = 0.75f;
        album.hiddenAccess = true;
        album.passcodeAccess = true;
        album.reminderOn = true;
        album.reminderRrule = "FREQ=WEEKLY;BYDAY=MO";
        album.templateUid = "p";
        album.title = "Garden";
        // Digits with a leading zero stay text.
        album.notes = "007";
        // The returned item URI carries id 7, so the row keeps the albumId given in the values
        // rather than getting a new one.
        assertEquals(ContentUris.withAppendedId(AlbumContract.CONTENT_URI, 7),
                resolver.insert(AlbumContract.CONTENT_URI, LocalContentDao.toContentValues(album)));
        assertEquals(album, LocalContentDao.getAlbumByUid(app, "a"));
        // Writes the album to a Parcel and reads it back through Album.CREATOR; all fields set
        // above must survive.
        assertEquals(album, parcelled(album, Album.CREATOR));

        Photo photo = new Photo();
        photo.uid = "p";
        photo.albumUid = "a";
        photo.dateTaken = 2;
        photo.flag = true;
        photo.onDisk = false;
        photo.star = true;
        photo.template = true;
        Matrix matrix = new Matrix();
        // Every entry of the 3x3 matrix differs, and some are negative or fractional, so a swapped
        // or truncated value would be caught.
        matrix.setValues(new float[]{0.5f, -2, 30, 4, 1.25f, -6, 0, 0, 1});
        photo.setMatrix(matrix);
        Camera.Face face = new Camera.Face();
        face.id = 3;
        face.score = 90;
        face.rect = new Rect(-10, -20, 30, 40);
        face.leftEye = new Point(1, 2);
        face.mouth = new Point(5, 6);
        photo.face = new Photo.ParcelableFace(face);
        photo.location = new Location("gps");
        photo.location.setTime(99);
        photo.location.setLatitude(1.5);
        photo.location.setLongitude(-2.25);
        photo.location.setAltitude(10);
        LocalContentDao.insertPhoto(app, photo);
        // The selection picks the one photo inserted above by its uid, so get(0) is that row.
        Photo row = LocalContentDao.queryPhotos(app, "uid = ?", new String[]{"p"}, null).get(0);
        // Location is compared through its JSON form; assertSamePhoto then sets the copy's
        // location back to the original before its equals check.
        assertEquals(JsonCodec.locationToJson(photo.location), JsonCodec.locationToJson(row.location));
        assertSamePhoto(photo, row);
        Photo copy = parcelled(photo, Photo.CREATOR);
        assertEquals(JsonCodec.locationToJson(photo.location), JsonCodec.locationToJson(copy.location));
        assertSamePhoto(photo, copy);

        assertEquals(1, LocalContentDao.countPhotosInAlbum(app, "a"));
        // Succeeds because album.templateUid is "p", the photo just inserted, and it stores that
        // photo in album.template.
        assertTrue(LocalContentDao.loadAlbumTemplate(app, album));
        assertEquals("p", album.template.uid);
    }

    @Test
    public void urisMatchCollectionsAndItemsOnly() {
        Uri album = ContentUris.withAppendedId(AlbumContract.CONTENT_URI, 1);
        Uri photo = ContentUris.withAppendedId(PhotoContract.CONTENT_URI, 1);
        // Collection URIs get the dir MIME type and numeric item URIs get the item type, for both
        // albums and photos.
        assertEquals("vnd.android.cursor.dir/vnd.welletor.timeshutter.album", resolver.getType(AlbumContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.welletor.timeshutter.album", resolver.getType(album));
        assertEquals("vnd.android.cursor.dir/vnd.welletor.timeshutter.photo", resolver.getType(PhotoContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.welletor.timeshutter.photo", resolver.getType(photo));

        // A non-numeric segment after the collection matches no pattern, so type lookup, query and
        // delete all throw IllegalArgumentException.
        Uri unknown = Uri.withAppendedPath(AlbumContract.CONTENT_URI, "first");
        ContentValues values = new ContentValues();
        values.put("uid", "x");
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // Inserting into an item URI rather than a collection is refused in the same way.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(photo, values));
    }

    @Test
    public void itemUrisSelectTheirRowAndInsertsNotify() {
        Cursor albums = resolver.query(AlbumContract.CONTENT_URI, null, null, null, null);
        // A one-element array, so the anonymous observer can set the flag while the variable stays
        // final.
        boolean[] changed = {false};
        // With a null handler, onChange runs straight from the notification, so the flag can be
        // checked right after the insert.
        albums.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        Uri a = insert(AlbumContract.CONTENT_URI, "a");
        assertTrue(changed[0]);
        // Closed before the next inserts, so the later changes no longer reach this observer.
        albums.close();
        Uri b = insert(AlbumContract.CONTENT_URI, "b");
        insert(AlbumContract.CONTENT_URI, "c");

        try (Cursor row = resolver.query(b, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("b", LocalContentDao.albumFromCursor(row).uid);
        }
        ContentValues title = new ContentValues();
        title.put("title", "New");
        // The item URI's id is added to the selection, so a selection naming only a and c matches
        // nothing within row b and updates 0 rows.
        assertEquals(0, resolver.update(b, title, "uid = ? OR uid = ?", new String[]{"a", "c"}));
        assertEquals(1, resolver.update(b, title, "uid = ?", new String[]{"b"}));
        assertEquals(1, resolver.delete(a, null, null));
        assertEquals("New", LocalContentDao.getAlbumByUid(app, "b").title);
        assertNull(LocalContentDao.getAlbumByUid(app, "a"));

        Uri p = insert(PhotoContract.CONTENT_URI, "p");
        insert(PhotoContract.CONTENT_URI, "q");
        // Likewise for photos: row p does not have uid q, so nothing is deleted.
        assertEquals(0, resolver.delete(p, "uid = ?", new String[]{"q"}));
        assertEquals(1, resolver.delete(p, null, null));
        assertEquals("q", LocalContentDao.queryPhotos(app, null, null, null).get(0).uid);
    }

    private Uri insert(Uri collection, String uid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        return resolver.insert(collection, values);
    }

    /**
     * Compares faces by their JSON. Then it copies the expected face and location into actual, so
     * that equals checks only the other fields; actual is changed by this call.
     */
    private static void assertSamePhoto(Photo expected, Photo actual) {
        assertEquals(JsonCodec.faceToJson(expected.face), JsonCodec.faceToJson(actual.face));
        actual.face = expected.face;
        actual.location = expected.location;
        assertEquals(expected, actual);
    }

    /**
     * Writes value and rewinds to position 0 before reading. Without the rewind the creator would
     * start reading at the end of the written data.
     */
    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}

/*
 * Declares the photo content URI under the same authority as the album contract, and the ordered
 * photo column names beginning with the _id from BaseColumns, so each projection index maps to a
 * fixed column.
 */
package com.welletor.android.timeshutter.content;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PhotoContract extends BaseColumns {
    Uri CONTENT_URI = Uri.parse("content://com.welletor.timeshutter.provider/photos");

    String[] COLUMNS = {
            "_id",
            "uid",
            "affine_transform",
            "album_uid",
            "caption",
            "cropped_file_path",
            "date_added",
            "date_taken",
            "date_trashed",
            "edge_image_path",
            "face_feature",
            "flag",
            "location",
            "notes",
            "on_disk",
            "original_file_path",
            "rating",
            "source",
            "star",
            "template"
    };
}

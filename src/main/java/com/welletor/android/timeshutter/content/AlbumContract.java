/*
 * Declares the content URI for albums and the ordered album column names used as a projection;
 * extending BaseColumns supplies the standard _id name, which is also the first entry in COLUMNS.
 */
package com.welletor.android.timeshutter.content;

import android.net.Uri;
import android.provider.BaseColumns;

public interface AlbumContract extends BaseColumns {
    Uri CONTENT_URI = Uri.parse("content://com.welletor.timeshutter.provider/albums");

    String[] COLUMNS = {
            "_id",
            "uid",
            "alignment_mode",
            "aspect_ratio",
            "date_created",
            "date_trashed",
            "hidden_access",
            "notes",
            "passcode_access",
            "reminder_on",
            "reminder_rrule",
            "reminder_time",
            "template_mode",
            "template_uid",
            "title"
    };
}

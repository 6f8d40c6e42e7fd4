/*
 * Converts a Matrix, a Camera.Face and a Location to JSON text and back with org.json. Each writer
 * and its reader use the same keys or array order. Optional parts (the face rect, eye and mouth
 * points, altitude and accuracy) are written only when present and read only when their key
 * exists. A JSONException inside any method becomes a null result instead of being thrown.
 */
package com.welletor.android.timeshutter.model;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text of the photo columns affine_transform, face_feature and location. The readers return
 * null for text they cannot parse; the writers return null for a null value.
 */
public final class JsonCodec {

    private JsonCodec() {}

    /**
     * A matrix is an array of its nine values, in the order Matrix.getValues fills them.
     */
    public static String matrixToJson(Matrix matrix) {
        if (matrix == null) {
            return null;
        }
        final float[] values = new float[9];
        matrix.getValues(values);
        final JSONArray array = new JSONArray();
        try {
            for (float value : values) {
                // Widened to double so the put(double) overload is used, the one that checks the
                // number.
                array.put((double) value);
            }
        } catch (JSONException e) {
            // Only NaN or infinite values are refused.
            return null;
        }
        return array.toString();
    }

    public static Matrix matrixFromJson(String json) {
        try {
            final JSONArray array = new JSONArray(json);
            final float[] values = new float[9];
            // Only the first nine elements are read; a shorter array makes getDouble throw, so the
            // result is null, and extra elements are ignored.
            for (int i = 0; i < values.length; i++) {
                values[i] = (float) array.getDouble(i);
            }
            final Matrix matrix = new Matrix();
            matrix.setValues(values);
            return matrix;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keys id, score and rect, plus leftEye, rightEye and mouth when the camera reported them.
     */
    public static String faceToJson(Camera.Face face) {
        if (face == null) {
            return null;
        }
        try {
            final JSONObject object = new JSONObject();
            object.put("id", face.id);
            // id and score are written as ints, matching the getInt reads in faceFromJson.
            object.put("score", face.score);
            if (face.rect != null) {
                // Stored as [left, top, right, bottom], the argument order of the Rect constructor
                // used when reading.
                object.put("rect", new JSONArray()
                        .put(face.rect.left).put(face.rect.top).put(face.rect.right).put(face.rect.bottom));
            }
            // Each point is written only when non-null, as a two-element [x, y] array.
            putPoint(object, "leftEye", face.leftEye);
            putPoint(object, "rightEye", face.rightEye);
            putPoint(object, "mouth", face.mouth);
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static Camera.Face faceFromJson(String json) {
        try {
            final JSONObject object = new JSONObject(json);
            final Camera.Face face = new Camera.Face();
            // id and score are required; if either is missing the whole face comes back null.
            face.id = object.getInt("id");
            face.score = object.getInt("score");
            // optJSONArray gives null for a missing key or a non-array value, so rect keeps the
            // value the new Face was created with.
            final JSONArray rect = object.optJSONArray("rect");
            if (rect != null) {
                face.rect = new Rect(rect.getInt(0), rect.getInt(1), rect.getInt(2), rect.getInt(3));
            }
            face.leftEye = getPoint(object, "leftEye");
            face.rightEye = getPoint(object, "rightEye");
            face.mouth = getPoint(object, "mouth");
            return face;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keys provider, time, latitude and longitude, plus altitude and accuracy when the location
     * has them.
     */
    public static String locationToJson(Location location) {
        if (location == null) {
            return null;
        }
        try {
            final JSONObject object = new JSONObject();
            // With a null provider put removes the key instead of storing it, and the reader's
            // optString default then yields null again.
            object.put("provider", location.getProvider());
            object.put("time", location.getTime());
            object.put("latitude", location.getLatitude());
            object.put("longitude", location.getLongitude());
            if (location.hasAltitude()) {
                object.put("altitude", location.getAltitude());
            }
            if (location.hasAccuracy()) {
                // The float accuracy is widened here and narrowed back with a cast when read.
                object.put("accuracy", (double) location.getAccuracy());
            }
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static Location locationFromJson(String json) {
        try {
            final JSONObject object = new JSONObject(json);
            final Location location = new Location(object.optString("provider", null));
            // time, latitude and longitude are required; a missing one makes the whole location
            // null.
            location.setTime(object.getLong("time"));
            location.setLatitude(object.getDouble("latitude"));
            location.setLongitude(object.getDouble("longitude"));
            // has() guards the optional keys, so an absent altitude or accuracy is never set on
            // the Location.
            if (object.has("altitude")) {
                location.setAltitude(object.getDouble("altitude"));
            }
            if (object.has("accuracy")) {
                location.setAccuracy((float) object.getDouble("accuracy"));
            }
            return location;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void putPoint(JSONObject object, String key, Point point) throws JSONException {
        if (point != null) {
            object.put(key, new JSONArray().put(point.x).put(point.y));
        }
    }

    private static Point getPoint(JSONObject object, String key) throws JSONException {
        final JSONArray array = object.optJSONArray(key);
        // A point array needs at least two ints; a shorter one throws, which makes the calling
        // reader return null.
        return array == null ? null : new Point(array.getInt(0), array.getInt(1));
    }
}

/*
 * Models one photo record as a Parcelable value object so it can be written to and rebuilt from a
 * Parcel. writeToParcel and the private Parcel constructor handle the same fields in the same
 * order, and the CREATOR field links the framework to that constructor. Two nested classes extend
 * Camera.Face and Matrix with Parcel support, so the face and affine matrix fields can be written
 * into the same Parcel as the rest. equals and hashCode cover every field, so two photos are equal
 * only when all twenty fields match.
 */
package com.welletor.android.timeshutter.content;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    /**
     * Numeric fields start at -1 and strings start empty, so a new Photo never has null strings;
     * the null checks in equals and hashCode cover values set to null later.
     */
    public long photoId = -1;
    public String uid = "";
    public String albumUid = "";
    public String caption = "";
    public String croppedFilePath = "";
    public long dateAdded = -1;
    public long dateTaken = -1;
    public long dateTrashed = -1;
    public String edgeImagePath = "";
    public ParcelableFace face = null;
    public boolean flag = false;
    public Location location = null;
    /**
     * Starts as the identity transform; setMatrix can replace it with a copy or with null.
     */
    public ParcelableMatrix matrix = new ParcelableMatrix();  // affine
    public String notes = "";
    public boolean onDisk = true;
    public String originalFilePath = "";
    public int rating = -1;
    public int source = -1;
    public boolean star = false;
    public boolean template = false;

    public Photo() {
    }

    public final void setMatrix(Matrix matrix) {
        // Wraps a copy of the given Matrix in a ParcelableMatrix, so later changes to the caller's
        // object do not reach this photo and the field can still be written to a Parcel; null
        // clears it.
        this.matrix = matrix == null ? null : new ParcelableMatrix(matrix);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in one fixed order, and the Parcel constructor must read them back in
        // that same order with the same types because the Parcel stores no field names; adding a
        // field means changing both places.
        dest.writeLong(photoId);
        dest.writeString(uid);
        dest.writeString(albumUid);
        dest.writeString(caption);
        dest.writeString(croppedFilePath);
        dest.writeLong(dateAdded);
        dest.writeLong(dateTaken);
        dest.writeLong(dateTrashed);
        dest.writeString(edgeImagePath);
        // writeParcelable records the class name, so a null face, location or matrix comes back as
        // null.
        dest.writeParcelable(face, flags);
        // Booleans go out as a single byte, 1 or 0, and are read back as true for any nonzero
        // byte.
        dest.writeByte(flag ? (byte) 1 : 0);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(matrix, flags);
        dest.writeString(notes);
        dest.writeByte(onDisk ? (byte) 1 : 0);
        dest.writeString(originalFilePath);
        dest.writeInt(rating);
        dest.writeInt(source);
        dest.writeByte(star ? (byte) 1 : 0);
        dest.writeByte(template ? (byte) 1 : 0);
    }

    /**
     * The framework finds this field by the name CREATOR when unparcelling, and it hands each
     * Parcel to the private constructor.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public final Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public final Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    private Photo(Parcel in) {
        photoId = in.readLong();
        uid = in.readString();
        albumUid = in.readString();
        caption = in.readString();
        croppedFilePath = in.readString();
        dateAdded = in.readLong();
        dateTaken = in.readLong();
        dateTrashed = in.readLong();
        edgeImagePath = in.readString();
        // Passing the nested class's own class loader lets readParcelable find and instantiate
        // ParcelableFace from the recorded class name.
        face = in.readParcelable(ParcelableFace.class.getClassLoader());
        flag = in.readByte() != 0;
        location = in.readParcelable(Location.class.getClassLoader());
        matrix = in.readParcelable(ParcelableMatrix.class.getClassLoader());
        notes = in.readString();
        onDisk = in.readByte() != 0;
        originalFilePath = in.readString();
        rating = in.readInt();
        source = in.readInt();
        star = in.readByte() != 0;
        template = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Photo photo = (Photo) o;

        // Primitive fields are compared first, then each object field with a null-tolerant check
        // in which two nulls count as equal.
        if (dateAdded != photo.dateAdded) return false;
        if (dateTaken != photo.dateTaken) return false;
        if (dateTrashed != photo.dateTrashed) return false;
        if (flag != photo.flag) return false;
        if (photoId != photo.photoId) return false;
        if (onDisk != photo.onDisk) return false;
        if (rating != photo.rating) return false;
        if (source != photo.source) return false;
        if (star != photo.star) return false;
        if (template != photo.template) return false;
        if (albumUid != null ? !albumUid.equals(photo.albumUid) : photo.albumUid != null)
            return false;
        if (caption != null ? !caption.equals(photo.caption) : photo.caption != null) return false;
        if (croppedFilePath != null ? !croppedFilePath.equals(photo.croppedFilePath) : photo.croppedFilePath != null)
            return false;
        if (edgeImagePath != null ? !edgeImagePath.equals(photo.edgeImagePath) : photo.edgeImagePath != null)
            return false;
        if (face != null ? !face.equals(photo.face) : photo.face != null)
            return false;
        if (location != null ? !location.equals(photo.location) : photo.location != null)
            return false;
        if (matrix != null ? !matrix.equals(photo.matrix) : photo.matrix != null)
            return false;
        if (notes != null ? !notes.equals(photo.notes) : photo.notes != null)
            return false;
        if (originalFilePath != null ? !originalFilePath.equals(photo.originalFilePath) : photo.originalFilePath != null)
            return false;
        return uid != null ? uid.equals(photo.uid) : photo.uid == null;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32-bit halves; for example
        // photoId 4294967297 has both halves equal to 1, so it contributes 0.
        int result = (int) (photoId ^ (photoId >>> 32));
        // Each further field is combined as 31 times the running result plus that field's hash,
        // with null strings and objects adding 0; the fields here match those compared in equals,
        // so equal photos get equal hashes.
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + (albumUid != null ? albumUid.hashCode() : 0);
        result = 31 * result + (caption != null ? caption.hashCode() : 0);
        result = 31 * result + (croppedFilePath != null ? croppedFilePath.hashCode() : 0);
        result = 31 * result + (int) (dateAdded ^ (dateAdded >>> 32));
        result = 31 * result + (int) (dateTaken ^ (dateTaken >>> 32));
        result = 31 * result + (int) (dateTrashed ^ (dateTrashed >>> 32));
        result = 31 * result + (edgeImagePath != null ? edgeImagePath.hashCode() : 0);
        result = 31 * result + (face != null ? face.hashCode() : 0);
        // Boolean fields add 1 for true and 0 for false.
        result = 31 * result + (flag ? 1 : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (matrix != null ? matrix.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (onDisk ? 1 : 0);
        result = 31 * result + (originalFilePath != null ? originalFilePath.hashCode() : 0);
        result = 31 * result + rating;
        result = 31 * result + source;
        result = 31 * result + (star ? 1 : 0);
        result = 31 * result + (template ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // photoId is printed under the label id.
        return "Photo{" + "id=" + photoId +
                ", uid='" + uid + '\'' +
                ", albumUid='" + albumUid + '\'' +
                ", caption='" + caption + '\'' +
                ", croppedFilePath='" + croppedFilePath + '\'' +
                ", dateAdded=" + dateAdded +
                ", dateTaken=" + dateTaken +
                ", dateTrashed=" + dateTrashed +
                ", edgeImagePath='" + edgeImagePath + '\'' +
                ", face=" + face +
                ", flag=" + flag +
                ", location=" + location +
                ", matrix=" + matrix +
                ", notes='" + notes + '\'' +
                ", onDisk=" + onDisk +
                ", originalFilePath='" + originalFilePath + '\'' +
                ", rating=" + rating +
                ", source=" + source +
                ", star=" + star +
                ", template=" + template +
                '}';
    }

    // Parcelable class of Camera.Face.
    public static class ParcelableFace extends Camera.Face implements Parcelable {
        /**
         * Copies the source's eyes, mouth and rect into fresh Point and Rect objects so this
         * wrapper shares no mutable state with the source; a feature that is null in the source
         * stays null here.
         */
        public ParcelableFace(Camera.Face in) {
            if (in.leftEye != null) {
                this.leftEye = new Point(in.leftEye);
            }
            if (in.rightEye != null) {
                this.rightEye = new Point(in.rightEye);
            }
            if (in.mouth != null) {
                this.mouth = new Point(in.mouth);
            }
            if (in.rect != null) {
                this.rect = new Rect(in.rect);
            }
            this.id = in.id;
            this.score = in.score;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Point and Rect are Parcelable, so each is written with its class name and a null
            // feature is written as null; id and score follow as plain ints.
            dest.writeParcelable(leftEye, flags);
            dest.writeParcelable(rightEye, flags);
            dest.writeParcelable(mouth, flags);
            dest.writeParcelable(rect, flags);
            dest.writeInt(id);
            dest.writeInt(score);
        }

        public static final Parcelable.Creator<ParcelableFace> CREATOR = new Parcelable.Creator<ParcelableFace>() {
            @Override
            public final ParcelableFace createFromParcel(Parcel in) {
                return new ParcelableFace(in);
            }

            @Override
            public final ParcelableFace[] newArray(int size) {
                return new ParcelableFace[size];
            }
        };

        private ParcelableFace(Parcel in) {
            // Reads back in the order writeToParcel wrote: three Points, the Rect, then id and
            // score.
            leftEye = in.readParcelable(Point.class.getClassLoader());
            rightEye = in.readParcelable(Point.class.getClassLoader());
            mouth = in.readParcelable(Point.class.getClassLoader());
            rect = in.readParcelable(Rect.class.getClassLoader());
            id = in.readInt();
            score = in.readInt();
        }
    }

    /**
     * Adds Parcel support to Matrix by writing its nine values; the no-argument constructor gives
     * the identity matrix and the other copies an existing one.
     */
    public static class ParcelableMatrix extends Matrix implements Parcelable {
        public ParcelableMatrix(Matrix in) {
            super(in);
        }
        public ParcelableMatrix() {
            super();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // getValues fills the 3x3 matrix in row-major order, so the identity transform is
            // written as 1,0,0,0,1,0,0,0,1.
            float[] values = new float[9];
            getValues(values);
            dest.writeFloatArray(values);
        }

        public static final Parcelable.Creator<ParcelableMatrix> CREATOR = new Parcelable.Creator<ParcelableMatrix>() {
            @Override
            public final ParcelableMatrix createFromParcel(Parcel in) {
                return new ParcelableMatrix(in);
            }

            @Override
            public final ParcelableMatrix[] newArray(int size) {
                return new ParcelableMatrix[size];
            }
        };

        private ParcelableMatrix(Parcel in) {
            // readFloatArray fills an array of preset length, which must equal the 9 values
            // written by writeToParcel; setValues then rebuilds the same transform.
            float[] values = new float[9];
            in.readFloatArray(values);
            setValues(values);
        }
    }
}

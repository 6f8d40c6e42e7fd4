/*
 * Holds one album's stored fields, including its reminder settings, and carries them between
 * components as a Parcelable, as the reminder intents do. writeToParcel and the private Parcel
 * constructor must keep the same field order and types. Photos and template are not written, so an
 * album read from a parcel has both set to null. equals and hashCode both cover every field,
 * photos and template included, so a parceled copy equals its source only when those two were null
 * there as well.
 */
package com.welletor.android.timeshutter.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welletor.android.timeshutter.model.TemplateMode;

import java.util.List;

public class Album implements Parcelable {
    /**
     * -1 is the starting value for the id and for the date and time fields. The reminder code
     * casts albumId to int for its request codes and notification ids.
     */
    public long albumId = -1;
    public String uid = "";
    public int alignmentMode = 0;
    public float aspectRatio = 1f;
    public long dateCreated = -1;
    public long dateTrashed = -1;
    public boolean hiddenAccess = false;
    public String notes = "";
    public boolean passcodeAccess = false;
    public boolean reminderOn = false;
    /**
     * When this is null or empty, scheduling falls back to a daily rule; otherwise it holds rule
     * parts without the RRULE: prefix.
     */
    public String reminderRrule = null;
    /**
     * Epoch milliseconds, used as the first occurrence of the reminder series.
     */
    public long reminderTime = -1;
    public String templateUid;
    public TemplateMode templateMode = TemplateMode.FIRST;
    public String title = "";

    /**
     * Neither the photo list nor the template photo is written to the parcel.
     */
    public List<Photo> photos;
    public Photo template;

    public Album() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift every
     * later read.
     */
    private Album(Parcel in) {
        albumId = in.readLong();
        uid = in.readString();
        alignmentMode = in.readInt();
        aspectRatio = in.readFloat();
        dateCreated = in.readLong();
        dateTrashed = in.readLong();
        // Each boolean travels as one byte, and any nonzero byte reads as true.
        hiddenAccess = in.readByte() == 0x00 ? false : true;
        notes = in.readString();
        passcodeAccess = in.readByte() == 0x00 ? false : true;
        reminderOn = in.readByte() == 0x00 ? false : true;
        reminderRrule = in.readString();
        reminderTime = in.readLong();
        templateUid = in.readString();
        // The mode travels as its int value and is mapped back with fromValue.
        templateMode = TemplateMode.fromValue(in.readInt());
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(albumId);
        dest.writeString(uid);
        dest.writeInt(alignmentMode);
        dest.writeFloat(aspectRatio);
        dest.writeLong(dateCreated);
        dest.writeLong(dateTrashed);
        dest.writeByte((byte) (hiddenAccess ? 0x01 : 0x00));
        dest.writeString(notes);
        dest.writeByte((byte) (passcodeAccess ? 0x01 : 0x00));
        dest.writeByte((byte) (reminderOn ? 0x01 : 0x00));
        dest.writeString(reminderRrule);
        dest.writeLong(reminderTime);
        dest.writeString(templateUid);
        // templateMode must be non-null here, since its value is read directly.
        dest.writeInt(templateMode.value);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator() {
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Album album = (Album) o;

        if (alignmentMode != album.alignmentMode) return false;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(album.aspectRatio, aspectRatio) != 0) return false;
        if (dateCreated != album.dateCreated) return false;
        if (dateTrashed != album.dateTrashed) return false;
        if (hiddenAccess != album.hiddenAccess) return false;
        if (albumId != album.albumId) return false;
        if (passcodeAccess != album.passcodeAccess) return false;
        if (reminderOn != album.reminderOn) return false;
        if (reminderTime != album.reminderTime) return false;
        if (notes != null ? !notes.equals(album.notes) : album.notes != null) return false;
        // Photo lists are compared with List.equals, so the order of photos and each Photo's own
        // equals both matter.
        if (photos != null ? !photos.equals(album.photos) : album.photos != null) return false;
        if (reminderRrule != null ? !reminderRrule.equals(album.reminderRrule) : album.reminderRrule != null)
            return false;
        if (template != null ? !template.equals(album.template) : album.template != null)
            return false;
        if (templateMode != album.templateMode) return false;
        if (templateUid != null ? !templateUid.equals(album.templateUid) : album.templateUid != null)
            return false;
        if (title != null ? !title.equals(album.title) : album.title != null) return false;
        if (uid != null ? !uid.equals(album.uid) : album.uid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR of its high and low halves; for albumId 5 this
        // gives 5.
        int result = (int) (albumId ^ (albumId >>> 32));
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + alignmentMode;
        // Both zeros hash to 0 because -0.0f == +0.0f, even though equals tells them apart; equal
        // albums still share a hash.
        result = 31 * result + (aspectRatio != +0.0f ? Float.floatToIntBits(aspectRatio) : 0);
        result = 31 * result + (int) (dateCreated ^ (dateCreated >>> 32));
        result = 31 * result + (int) (dateTrashed ^ (dateTrashed >>> 32));
        result = 31 * result + (hiddenAccess ? 1 : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (passcodeAccess ? 1 : 0);
        result = 31 * result + (reminderOn ? 1 : 0);
        result = 31 * result + (reminderRrule != null ? reminderRrule.hashCode() : 0);
        result = 31 * result + (int) (reminderTime ^ (reminderTime >>> 32));
        result = 31 * result + (templateUid != null ? templateUid.hashCode() : 0);
        result = 31 * result + (templateMode != null ? templateMode.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // Photos and template enter the hash just as they enter equals, which keeps the two
        // methods consistent.
        result = 31 * result + (photos != null ? photos.hashCode() : 0);
        result = 31 * result + (template != null ? template.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Album{" +
                "id=" + albumId +
                ", uid='" + uid + '\'' +
                ", alignmentMode=" + alignmentMode +
                ", aspectRatio=" + aspectRatio +
                ", dateCreated=" + dateCreated +
                ", dateTrashed=" + dateTrashed +
                ", hiddenAccess=" + hiddenAccess +
                ", notes='" + notes + '\'' +
                ", passcodeAccess=" + passcodeAccess +
                ", reminderOn=" + reminderOn +
                ", reminderRrule='" + reminderRrule + '\'' +
                ", reminderTime=" + reminderTime +
                ", templateUid='" + templateUid + '\'' +
                ", templateMode=" + templateMode +
                ", title='" + title + '\'' +
                ", photos=" + photos +
                ", template=" + template +
                '}';
    }
}

package com.welletor.android.timeshutter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Where one grid or list cell sat on screen and which image it showed, so the other screen can
 * fly a copy of it. Travels as a parcel between the grid and the master-detail screens.
 */
public final class CellAnimationInfo implements Parcelable {
    public final long id;
    public final int position;
    public final String imageUrl;
    /**
     * Screen coordinates of the view's top-left corner, and its size, taken at construction.
     */
    public final int left, top, width, height;

    public CellAnimationInfo(long id, int position, String imageUrl, View view) {
        this.id = id;
        this.position = position;
        this.imageUrl = imageUrl;
        final int[] location = new int[2];
        // Screen coordinates rather than parent-relative ones, so both screens measure in the same
        // space.
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        // Both are 0 if the view has not been laid out yet.
        width = view.getWidth();
        height = view.getHeight();
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private CellAnimationInfo(Parcel in) {
        id = in.readLong();
        position = in.readInt();
        imageUrl = in.readString();
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor; a change here needs the same change there.
        dest.writeLong(id);
        dest.writeInt(position);
        dest.writeString(imageUrl);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<CellAnimationInfo> CREATOR = new Parcelable.Creator<CellAnimationInfo>() {
        @Override
        public CellAnimationInfo createFromParcel(Parcel in) {
            return new CellAnimationInfo(in);
        }

        @Override
        public CellAnimationInfo[] newArray(int size) {
            return new CellAnimationInfo[size];
        }
    };
}

/*
 * Extends MediaColumns with two more columns, parent and media_type, both in the query projection
 * and in the parcel form. PROJECTION is the parent's column list followed by these two names. When
 * parcelled, these two fields are written after the parent's fields and read back in that same
 * order.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class FileColumns extends MediaColumns {

    public static final String[] PROJECTION;

    /**
     * Must equal the number of names assigned after the copy below.
     */
    public static final int FILE_COLUMNS_COUNT = 2;

    public int parent;

    static {
        // The copy pads the new slots with null, and both are then filled. For example, if the
        // parent projection has 5 names, the result has 7, with "parent" at index 5 and
        // "media_type" at index 6.
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION,
                MediaColumns.PROJECTION.length + FILE_COLUMNS_COUNT);
        PROJECTION[MediaColumns.PROJECTION.length] = "parent";
        PROJECTION[MediaColumns.PROJECTION.length + 1] = "media_type";
    }

    public int media_type;

    public FileColumns(Uri uri) {
        super(uri);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parent class's fields go first, then parent and media_type, matching the read order
        // in FileColumns(Parcel).
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.parent);
        parcel.writeInt(this.media_type);
    }

    public FileColumns(Parcel in) {
        super(in);
        this.parent = in.readInt();
        this.media_type = in.readInt();
    }

    public static final Parcelable.Creator<FileColumns> CREATOR = new Parcelable.Creator<FileColumns>() {
        @Override
        public FileColumns createFromParcel(Parcel source) {
            return new FileColumns(source);
        }

        @Override
        public FileColumns[] newArray(int size) {
            return new FileColumns[size];
        }
    };

    public int getMedia_type() {
        return this.media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public int getParent() {
        return this.parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return super.toString() + " FileColumns{" +
                "parent=" + parent +
                ", media_type=" + media_type +
                '}';
    }
}

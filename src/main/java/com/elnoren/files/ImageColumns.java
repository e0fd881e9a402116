/*
 * Extends the media row record with image width, height, description and private flag, and appends
 * those four column names to the parent's projection. The parcel form writes and reads the
 * parent's fields first and these four after them, in the same order.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.Arrays;

public class ImageColumns extends MediaColumns {
    /**
     * Equals the number of columns the static block appends to the parent projection.
     */
    public static final int IMAGE_COLUMNS_COUNT = 4;

    /**
     * The width of the image in pixels.
     */
    public int width;

    /**
     * The height of the image in pixels.
     */
    public int height;

    /**
     * An optional description of the file.
     */
    public String description;

    public int isprivate;

    public static final String[] PROJECTION;

    static {
        // copyOf keeps the parent's columns and adds four empty slots, which the next lines fill.
        // Below Q the parent has 8 columns, so this gives 12 with the new ones at 8 to 11; on Q
        // and later 21 becomes 25.
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + 4);
        PROJECTION[MediaColumns.PROJECTION.length] = MediaStore.Images.Media.WIDTH;
        PROJECTION[MediaColumns.PROJECTION.length + 1] = MediaStore.Images.Media.HEIGHT;
        PROJECTION[MediaColumns.PROJECTION.length + 2] = MediaStore.Images.Media.DESCRIPTION;
        PROJECTION[MediaColumns.PROJECTION.length + 3] = MediaStore.Images.Media.IS_PRIVATE;
    }

    public ImageColumns(Uri uri) {
        super(uri);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getDescription() {
        return description;
    }

    public int getHeight() {
        return height;
    }

    public int getIsprivate() {
        return isprivate;
    }

    public int getWidth() {
        return width;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsprivate(int isprivate) {
        this.isprivate = isprivate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return super.toString() + " ImageColumns{" +
                "width=" + width +
                ", height=" + height +
                ", description='" + description + '\'' +
                ", isprivate=" + isprivate +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.description);
        dest.writeInt(this.isprivate);
    }

    /**
     * Must read in exactly the order writeToParcel writes: the parent fields first, then width,
     * height, description and the private flag.
     */
    public ImageColumns(Parcel in) {
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
        this.description = in.readString();
        this.isprivate = in.readInt();
    }

    /**
     * Lets a Parcel rebuild an ImageColumns, not the plain parent, so the four extra fields
     * survive.
     */
    public static final Parcelable.Creator<ImageColumns> CREATOR = new Parcelable.Creator<ImageColumns>() {
        @Override
        public ImageColumns createFromParcel(Parcel source) {
            return new ImageColumns(source);
        }

        @Override
        public ImageColumns[] newArray(int size) {
            return new ImageColumns[size];
        }
    };
}

/*
 * Describes one image of a discussion post as a Parcelable: server identifiers, URL, byte size,
 * pixel dimensions, an optional local Uri and a selection marker. writeToParcel and the Parcel
 * constructor handle the eight fields in one shared order, and CREATOR exposes that constructor to
 * the framework.
 */
package com.elnoren.mobile.course.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DiscussImage implements Parcelable {
    public String objectid;
    public String imageUrl;
    public int size;
    public int width;
    public int height;
    public String resid;
    /**
     * Uri is itself Parcelable, so it travels as a nested parcelable rather than as a string. It
     * may be null, for example after the no-arg constructor.
     */
    public Uri uri;
    public int selectType; // 是否被选择

    public DiscussImage() {

    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public static final Creator<DiscussImage> CREATOR = new Creator<DiscussImage>() {
        @Override
        public DiscussImage createFromParcel(Parcel in) {
            return new DiscussImage(in);
        }

        @Override
        public DiscussImage[] newArray(int size) {
            return new DiscussImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objectid);
        parcel.writeString(imageUrl);
        parcel.writeInt(size);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(resid);
        // A null uri is written as a null marker and read back as null. The selectType int follows
        // right after it.
        parcel.writeParcelable(uri,i);
        parcel.writeInt(selectType);
    }

    /**
     * Reads strings and ints in the exact sequence written above. Reordering either side breaks
     * every following field.
     */
    public DiscussImage(Parcel in) {
        objectid = in.readString();
        imageUrl = in.readString();
        size = in.readInt();
        width = in.readInt();
        height = in.readInt();
        resid = in.readString();
        // Uri's class loader is passed so the nested object's class name written by
        // writeParcelable can be resolved.
        uri = in.readParcelable(Uri.class.getClassLoader());
        selectType = in.readInt();

    }
}

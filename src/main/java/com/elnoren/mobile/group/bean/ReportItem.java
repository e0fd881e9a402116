/*
 * Models one cell of an image list. A cell is either an add placeholder (ITEM_ADD) or a picked
 * image (ITEM_IMAGE) that carries its Uri, plus an optional compressed-file path and display name.
 * The two static factories build each kind, and writeToParcel and the Parcel constructor share the
 * order itemType, data, compressPath, name.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ReportItem implements Parcelable {

    public static final int ITEM_ADD = 0;
    public static final int ITEM_IMAGE = 1;

    public int itemType;
    public Uri data;
    public String compressPath;
    public String name;

    public ReportItem(int type) {
        this.itemType = type;
    }

    /**
     * The placeholder has data, compressPath and name all null, so itemType alone tells it apart
     * from an image.
     */
    public static ReportItem createAdd() {
        return new ReportItem(ITEM_ADD);
    }

    /**
     * The only way other than parceling to set data, since data has no setter. itemType is fixed
     * by the constructor and also has no setter.
     */
    public static ReportItem createImage(Uri uri) {
        ReportItem item = new ReportItem(ITEM_IMAGE);
        item.data = uri;
        return item;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public Uri getData() {
        return data;
    }

    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemType);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.compressPath);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields in writeToParcel's order. A null Uri comes back as null, and Uri's class
     * loader lets readParcelable find its creator.
     */
    public ReportItem(Parcel in) {
        this.itemType = in.readInt();
        this.data = in.readParcelable(Uri.class.getClassLoader());
        this.compressPath = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ReportItem> CREATOR = new Parcelable.Creator<ReportItem>() {
        public ReportItem createFromParcel(Parcel source) {
            return new ReportItem(source);
        }

        public ReportItem[] newArray(int size) {
            return new ReportItem[size];
        }
    };
}

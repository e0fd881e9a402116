/*
 * Holds the list of OCR items found in an image and moves it through a Parcel, each item written
 * by its own writeToParcel and rebuilt by ImageOcrItem.CREATOR.
 */
package com.elnoren.ocr.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ImageOcrData implements Parcelable {
    public List<ImageOcrItem> itemList;

    public ImageOcrData() {
    }

    public List<ImageOcrItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ImageOcrItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 length, and createTypedArrayList turns that back into
        // null rather than an empty list.
        dest.writeTypedList(this.itemList);
    }

    public ImageOcrData(Parcel in) {
        this.itemList = in.createTypedArrayList(ImageOcrItem.CREATOR);
    }

    public static final Parcelable.Creator<ImageOcrData> CREATOR = new Parcelable.Creator<ImageOcrData>() {
        @Override
        public ImageOcrData createFromParcel(Parcel source) {
            return new ImageOcrData(source);
        }

        @Override
        public ImageOcrData[] newArray(int size) {
            return new ImageOcrData[size];
        }
    };
}

package com.elnoren.mobile.imagecompare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the compare screen: its url (remote or local path), whether it fills a slot, and
 * its index in the list, which the image viewer uses as the start index.
 */
public class ImageItem implements Parcelable {

    public String imageUrl;
    public boolean selected;
    public int position;

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        imageUrl = in.readString();
        selected = in.readByte() != 0;
        position = in.readInt();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(position);
    }
}

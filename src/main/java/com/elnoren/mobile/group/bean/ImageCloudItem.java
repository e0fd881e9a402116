/*
 * Describes one image entry with its source URL, thumbnail URL, selection state and position, and
 * copies these through an Android Parcel in that order. A new instance starts unselected at
 * position 0.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageCloudItem implements Parcelable {

    //图片源文件
    public String imageUrl;
    //图片缩略图
    public String thumbnails;
    //是否选中
    public boolean isSelected = false;
    //图片位置
    public int position;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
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
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnails);
        // The boolean is stored as a single byte, 1 or 0, and both readers treat any nonzero byte
        // as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
    }

    /**
     * Refills an existing instance in the same order as writeToParcel and the constructor below,
     * so all three must change together.
     */
    public void readFromParcel(Parcel in) {
        this.imageUrl = in.readString();
        this.thumbnails = in.readString();
        this.isSelected = in.readByte() != 0;
        this.position = in.readInt();
    }

    public ImageCloudItem() {
    }

    public ImageCloudItem(Parcel in) {
        this.imageUrl = in.readString();
        this.thumbnails = in.readString();
        this.isSelected = in.readByte() != 0;
        this.position = in.readInt();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<ImageCloudItem> CREATOR = new Parcelable.Creator<ImageCloudItem>() {
        @Override
        public ImageCloudItem createFromParcel(Parcel source) {
            return new ImageCloudItem(source);
        }

        @Override
        public ImageCloudItem[] newArray(int size) {
            return new ImageCloudItem[size];
        }
    };
}

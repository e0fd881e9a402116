/*
 * Parcelable holder for one bottom item's title, icon resource and left, right and text-colour
 * values, so it can be passed through a Parcel.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.os.Parcel;
import android.os.Parcelable;

public class BottomItem implements Parcelable {
    /**
     * These three default to -1 rather than 0, while icon defaults to 0 and title to null.
     */
    public int left = -1, right = -1, textColor = -1;
    public String title;
    public int icon;

    public int getIcon() {
        return icon;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }


    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Required by Parcelable; it rebuilds items through the Parcel constructor below.
     */
    public static final Creator<BottomItem> CREATOR = new Creator<BottomItem>() {
        @Override
        public BottomItem createFromParcel(Parcel in) {
            return new BottomItem(in);
        }

        @Override
        public BottomItem[] newArray(int size) {
            return new BottomItem[size];
        }
    };

    public BottomItem() {
    }

    public BottomItem(String title) {
        this.title = title;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: title, icon, left, right,
     * textColor. Changing one order without the other corrupts every field after the change.
     */
    public BottomItem(Parcel in) {
        title = in.readString();
        icon = in.readInt();
        left = in.readInt();
        right = in.readInt();
        textColor = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
        dest.writeInt(left);
        dest.writeInt(right);
        dest.writeInt(textColor);
    }
}

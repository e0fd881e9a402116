package com.elnoren.mobile.common.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bottom menu entry; -1 in left, right and textColor means no value has been set.
 */
public class BottomItem implements Parcelable {
    public String title;// 标题
    /**
     * Left at 0 unless set, since only the spacing and colour fields default to -1.
     */
    public int    icon;   // icon
    public int    left = -1;// 间距
    public int    right = -1;// 间距
    public int    textColor = -1;// 颜色
    public BottomItem() {
    }

    public BottomItem(String title) {
        this.title = title;
    }

    public int    getIcon() {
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
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; adding a field
        // means changing both methods together.
        dest.writeString(title);
        dest.writeInt(icon);
        dest.writeInt(left);
        dest.writeInt(right);
        dest.writeInt(textColor);
    }

    /**
     * Reads in the same order as writeToParcel: title, icon, left, right, textColor.
     */
    public BottomItem(Parcel in){
        title = in.readString();
        icon = in.readInt();
        left = in.readInt();
        right = in.readInt();
        textColor = in.readInt();
    }

    public static final Creator<BottomItem> CREATOR = new Creator<BottomItem>() {
        @Override
        public BottomItem createFromParcel(Parcel source) {
            return new BottomItem(source);
        }

        @Override
        public BottomItem[] newArray(int size) {
            return new BottomItem[size];
        }
    };
}

/*
 * One selectable color entry, a color string plus a selection flag, that can be written to and
 * rebuilt from a Parcel.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class WatermarkColor implements Parcelable {
    public String color;
    public boolean isSelected;

    public WatermarkColor(String color) {
        this.color = color;
    }

    public WatermarkColor(Parcel in) {
        color = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<WatermarkColor> CREATOR = new Creator<WatermarkColor>() {
        @Override
        public WatermarkColor createFromParcel(Parcel in) {
            return new WatermarkColor(in);
        }

        @Override
        public WatermarkColor[] newArray(int size) {
            return new WatermarkColor[size];
        }
    };

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

}

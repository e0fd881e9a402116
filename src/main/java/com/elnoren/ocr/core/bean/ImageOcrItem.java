/*
 * Describes one recognised piece of text: the text itself, a polygon kept as a string, and a
 * bounding Rect, all copied to and from a Parcel in a fixed order.
 */
package com.elnoren.ocr.core.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageOcrItem implements Parcelable {
    public String polygon;
    public String text;
    public Rect location;//left,top,right,bottom

    public ImageOcrItem() {
    }

    public Rect getLocation() {
        return location;
    }

    public String getPolygon() {
        return polygon;
    }

    public String getText() {
        return text;
    }

    public void setLocation(Rect location) {
        this.location = location;
    }

    public void setPolygon(String polygon) {
        this.polygon = polygon;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written polygon, text, location, and the Parcel constructor must read them in
        // the same order.
        dest.writeString(this.polygon);
        dest.writeString(this.text);
        // writeParcelable records the Rect's class name before its fields, so readParcelable needs
        // a class loader that can find Rect; a null location is read back as null.
        dest.writeParcelable(this.location, flags);
    }

    public ImageOcrItem(Parcel in) {
        this.polygon = in.readString();
        this.text = in.readString();
        this.location = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImageOcrItem> CREATOR = new Parcelable.Creator<ImageOcrItem>() {
        @Override
        public ImageOcrItem createFromParcel(Parcel source) {
            return new ImageOcrItem(source);
        }

        @Override
        public ImageOcrItem[] newArray(int size) {
            return new ImageOcrItem[size];
        }
    };
}

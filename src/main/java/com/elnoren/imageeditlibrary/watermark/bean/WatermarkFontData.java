/*
 * Wraps a list of WatermarkFont entries so the whole list can travel in one Parcel.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class WatermarkFontData implements Parcelable {
    public List<WatermarkFont> list;

    public WatermarkFontData(Parcel in) {
        // Each entry is rebuilt through WatermarkFont.CREATOR, so its device-only fields come back
        // at their defaults. A null list written by writeTypedList reads back as null.
        list = in.createTypedArrayList(WatermarkFont.CREATOR);
    }

    public static final Creator<WatermarkFontData> CREATOR = new Creator<WatermarkFontData>() {
        @Override
        public WatermarkFontData createFromParcel(Parcel in) {
            return new WatermarkFontData(in);
        }

        @Override
        public WatermarkFontData[] newArray(int size) {
            return new WatermarkFontData[size];
        }
    };

    public WatermarkFontData() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

}

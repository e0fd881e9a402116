/*
 * Holds a result code, a message and a list of language entries, and carries them across Android
 * Parcels. writeToParcel and the Parcel constructor must keep the same field order (int, string,
 * typed list), or the values read back will be shifted.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LanguageData implements Parcelable{
    public int result;
    public String msg;
    public List<LanguageItem> data;

    public List<LanguageItem> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(List<LanguageItem> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        // Each entry goes through LanguageItem.writeToParcel, so only the fields that method
        // writes survive the round trip.
        dest.writeTypedList(this.data);
    }

    public LanguageData() {
    }

    public LanguageData(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        // Rebuilds the list with LanguageItem.CREATOR; the reads here must match the write order
        // above.
        this.data = in.createTypedArrayList(LanguageItem.CREATOR);
    }

    public static final Creator<LanguageData> CREATOR = new Creator<LanguageData>() {
        @Override
        public LanguageData createFromParcel(Parcel source) {
            return new LanguageData(source);
        }

        @Override
        public LanguageData[] newArray(int size) {
            return new LanguageData[size];
        }
    };
}

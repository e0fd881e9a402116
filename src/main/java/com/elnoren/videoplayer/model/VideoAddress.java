package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The addresses of a video, one per clarity (definition).
 */
public class VideoAddress implements Parcelable {

    private List<ClarityItem> carityList;

    public VideoAddress() {
    }

    public List<ClarityItem> getCarityList() {
        return carityList;
    }

    public void setCarityList(List<ClarityItem> carityList) {
        this.carityList = carityList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.carityList);
    }

    protected VideoAddress(Parcel in) {
        this.carityList = in.createTypedArrayList(ClarityItem.CREATOR);
    }

    public static final Creator<VideoAddress> CREATOR = new Creator<VideoAddress>() {
        @Override
        public VideoAddress createFromParcel(Parcel source) {
            return new VideoAddress(source);
        }

        @Override
        public VideoAddress[] newArray(int size) {
            return new VideoAddress[size];
        }
    };
}

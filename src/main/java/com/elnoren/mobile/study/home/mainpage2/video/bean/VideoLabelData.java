/*
 * Wraps a list of VideoLabel objects so the whole list can be passed through a Parcel as one
 * value, with each label delegated to its own writeToParcel and CREATOR.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoLabelData implements Parcelable {
    public List<VideoLabel> list;

    public List<VideoLabel> getList() {
        return list;
    }

    public void setList(List<VideoLabel> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1 and read back as null, not as an empty list.
        dest.writeTypedList(this.list);
    }

    public VideoLabelData() {
    }

    public VideoLabelData(Parcel in) {
        // Needs VideoLabel.CREATOR to rebuild each entry that writeToParcel wrote.
        this.list = in.createTypedArrayList(VideoLabel.CREATOR);
    }

    public static final Parcelable.Creator<VideoLabelData> CREATOR = new Parcelable.Creator<VideoLabelData>() {
        @Override
        public VideoLabelData createFromParcel(Parcel source) {
            return new VideoLabelData(source);
        }

        @Override
        public VideoLabelData[] newArray(int size) {
            return new VideoLabelData[size];
        }
    };
}

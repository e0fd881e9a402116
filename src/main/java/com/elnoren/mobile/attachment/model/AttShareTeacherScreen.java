package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;

/**
 * Attachment card of a teacher's shared screen: title, logo, start time and the stream data.
 */
public class AttShareTeacherScreen implements Parcelable {

    private String title;
    private String logo;
    private long startTime;
    private AttShareTeacherScreenData data;

    public AttShareTeacherScreen() {
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public long getStartTime() {
        return startTime;
    }

    public AttShareTeacherScreenData getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeLong(this.startTime);
        dest.writeParcelable(this.data, flags);
    }

    protected AttShareTeacherScreen(Parcel in) {
        this.title = in.readString();
        this.logo = in.readString();
        this.startTime = in.readLong();
        this.data = in.readParcelable(AttShareTeacherScreenData.class.getClassLoader());
    }

    public static final Creator<AttShareTeacherScreen> CREATOR = new Creator<AttShareTeacherScreen>() {
        @Override
        public AttShareTeacherScreen createFromParcel(Parcel source) {
            return new AttShareTeacherScreen(source);
        }

        @Override
        public AttShareTeacherScreen[] newArray(int size) {
            return new AttShareTeacherScreen[size];
        }
    };
}

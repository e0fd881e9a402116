package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a course activity (mission); atype is the activity type (17 live, 34 notice,
 * 37 chapter ...).
 */
public class AttMission implements Parcelable {

    private String aid;
    private int atype;
    private String title;
    private String content;
    private String alogo;

    public AttMission() {
    }

    public String getAid() {
        return aid;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAlogo() {
        return alogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeInt(this.atype);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.alogo);
    }

    protected AttMission(Parcel in) {
        this.aid = in.readString();
        this.atype = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.alogo = in.readString();
    }

    public static final Creator<AttMission> CREATOR = new Creator<AttMission>() {
        @Override
        public AttMission createFromParcel(Parcel source) {
            return new AttMission(source);
        }

        @Override
        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };
}

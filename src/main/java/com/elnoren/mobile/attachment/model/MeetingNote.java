package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a meeting note. notetype 2 is a note with a card (CardInfo).
 */
public class MeetingNote implements Parcelable {

    private String title;
    private int notetype;
    private String shareurl;
    private String userid;

    public MeetingNote() {
    }

    public String getTitle() {
        return title;
    }

    public int getNotetype() {
        return notetype;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getUserid() {
        return userid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.notetype);
        dest.writeString(this.shareurl);
        dest.writeString(this.userid);
    }

    protected MeetingNote(Parcel in) {
        this.title = in.readString();
        this.notetype = in.readInt();
        this.shareurl = in.readString();
        this.userid = in.readString();
    }

    public static final Creator<MeetingNote> CREATOR = new Creator<MeetingNote>() {
        @Override
        public MeetingNote createFromParcel(Parcel source) {
            return new MeetingNote(source);
        }

        @Override
        public MeetingNote[] newArray(int size) {
            return new MeetingNote[size];
        }
    };
}

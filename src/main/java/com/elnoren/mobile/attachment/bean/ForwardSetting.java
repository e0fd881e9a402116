package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class a course chapter card was sent from: the class, its state and its course list.
 */
public class ForwardSetting implements Parcelable {

    private String id;
    private String bbsid;
    private String chatid;
    private String chapterid;
    private int isretire;
    private boolean isstart;
    private int state;
    private CourseList course;

    public ForwardSetting() {
    }

    public String getId() {
        return id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public int getIsretire() {
        return isretire;
    }

    public boolean isstart() {
        return isstart;
    }

    public int getState() {
        return state;
    }

    public CourseList getCourse() {
        return course;
    }

    public void setCourse(CourseList course) {
        this.course = course;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.bbsid);
        dest.writeString(this.chatid);
        dest.writeString(this.chapterid);
        dest.writeInt(this.isretire);
        dest.writeByte(this.isstart ? (byte) 1 : (byte) 0);
        dest.writeInt(this.state);
        dest.writeParcelable(this.course, flags);
    }

    protected ForwardSetting(Parcel in) {
        this.id = in.readString();
        this.bbsid = in.readString();
        this.chatid = in.readString();
        this.chapterid = in.readString();
        this.isretire = in.readInt();
        this.isstart = in.readByte() != 0;
        this.state = in.readInt();
        this.course = in.readParcelable(CourseList.class.getClassLoader());
    }

    public static final Creator<ForwardSetting> CREATOR = new Creator<ForwardSetting>() {
        @Override
        public ForwardSetting createFromParcel(Parcel source) {
            return new ForwardSetting(source);
        }

        @Override
        public ForwardSetting[] newArray(int size) {
            return new ForwardSetting[size];
        }
    };
}

package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class bound to a course group, with its chat and group (bbs) ids.
 */
public class CourseGroupClassItem implements Parcelable {

    private String classId;
    private int rule;
    private String name;
    private String chatId;
    private String classBbsid;
    private String courseId;
    private String bName;
    private int bId;

    public CourseGroupClassItem() {
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getClassBbsid() {
        return classBbsid;
    }

    public void setClassBbsid(String classBbsid) {
        this.classBbsid = classBbsid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    public int getbId() {
        return bId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classId);
        dest.writeInt(this.rule);
        dest.writeString(this.name);
        dest.writeString(this.chatId);
        dest.writeString(this.classBbsid);
        dest.writeString(this.courseId);
        dest.writeString(this.bName);
        dest.writeInt(this.bId);
    }

    protected CourseGroupClassItem(Parcel in) {
        this.classId = in.readString();
        this.rule = in.readInt();
        this.name = in.readString();
        this.chatId = in.readString();
        this.classBbsid = in.readString();
        this.courseId = in.readString();
        this.bName = in.readString();
        this.bId = in.readInt();
    }

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel source) {
            return new CourseGroupClassItem(source);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };
}

/*
 * Bundles class and course ids, a teacherip list, rtspport and rtsppath, a uid and a
 * screenShareType code, and carries them across Android components as a Parcelable. The Parcel
 * constructor must read in writeToParcel's order. That order differs from the field declarations:
 * rtspport comes before rtsppath in the parcel.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AttShareTeacherScreenData implements Parcelable {
    /**
     * Both type constants are plain ints. A new object's screenShareType is 0, so it equals
     * TEACHER_SHARE_SCRREN until it is set otherwise.
     */
    public final static int TEACHER_SHARE_SCRREN = 0;
    public final static int STUDENT_SHOW = 1;

    public String classId, courseId,rtsppath;
    public ArrayList<String> teacherip;
    public int rtspport;
    public int screenShareType;
    public String uid;

    public static final Creator<AttShareTeacherScreenData> CREATOR = new Creator<AttShareTeacherScreenData>() {
        @Override
        public AttShareTeacherScreenData createFromParcel(Parcel in) {
            return new AttShareTeacherScreenData(in);
        }

        @Override
        public AttShareTeacherScreenData[] newArray(int size) {
            return new AttShareTeacherScreenData[size];
        }
    };

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getScreenShareType() {
        return screenShareType;
    }

    public String getRtsppath() {
        return rtsppath;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public ArrayList<String> getTeacherip() {
        return teacherip;
    }

    public int getRtspport() {
        return rtspport;
    }

    public String getUid() {
        return uid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setScreenShareType(int screenShareType) {
        this.screenShareType = screenShareType;
    }

    public void setRtsppath(String rtsppath) {
        this.rtsppath = rtsppath;
    }

    public void setTeacherip(ArrayList<String> teacherip) {
        this.teacherip = teacherip;
    }

    public void setRtspport(int rtspport) {
        this.rtspport = rtspport;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public AttShareTeacherScreenData() {

    }

    /**
     * The int for rtspport is read before the rtsppath string, matching writeToParcel. Swapping
     * them would misread every remaining field. A null teacherip written by writeStringList is
     * restored as null.
     */
    public AttShareTeacherScreenData(Parcel in) {
        classId = in.readString();
        courseId = in.readString();
        teacherip = in.createStringArrayList();
        rtspport = in.readInt();
        rtsppath = in.readString();
        screenShareType = in.readInt();
        uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classId);
        dest.writeString(courseId);
        dest.writeStringList(teacherip);
        dest.writeInt(rtspport);
        dest.writeString(rtsppath);
        dest.writeInt(screenShareType);
        dest.writeString(uid);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Carries a course's details as a Parcelable with getters and setters: teacherfactor, image URL,
 * course and class names, course and class ids, personid, bbsid, chatid, a square URL and three
 * int values. Fields are written and read in their declaration order, with role, teaRole and
 * isCourseSquare stored as ints between the strings. Because of that, the read sequence in the
 * Parcel constructor must match writeToParcel type for type and position for position. The only
 * constructor takes a Parcel, so instances are built through CREATOR or by code that supplies a
 * filled Parcel.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseInfo implements Parcelable {

    public String teacherfactor;
    public String imgUrl;
    public String courseName;
    /**
     * Unlike the String fields, the three int fields cannot be null, and they are 0 unless set.
     */
    public int role;
    public int teaRole;
    public String personid;
    public String courseId;
    public int isCourseSquare;
    public String courseSquareUrl;
    public String classId;
    public String bbsid;
    public String chatid;
    public String clazzName;

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getTeaRole() {
        return teaRole;
    }

    public void setTeaRole(int teaRole) {
        this.teaRole = teaRole;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getIsCourseSquare() {
        return isCourseSquare;
    }

    public void setIsCourseSquare(int isCourseSquare) {
        this.isCourseSquare = isCourseSquare;
    }

    public String getCourseSquareUrl() {
        return courseSquareUrl;
    }

    public void setCourseSquareUrl(String courseSquareUrl) {
        this.courseSquareUrl = courseSquareUrl;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    /**
     * Android looks up CREATOR to rebuild a CourseInfo from a Parcel, and it delegates to the
     * Parcel constructor. newArray only allocates an empty typed array.
     */
    public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
        @Override
        public CourseInfo createFromParcel(Parcel in) {
            return new CourseInfo(in);
        }

        @Override
        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };


    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, from teacherfactor first to clazzName last. A null string
        // is written as null and read back as null.
        dest.writeString(this.teacherfactor);
        dest.writeString(this.imgUrl);
        dest.writeString(this.courseName);
        // role and teaRole go out as ints between strings, so writing or reading either as a
        // string would shift every later field.
        dest.writeInt(this.role);
        dest.writeInt(this.teaRole);
        dest.writeString(this.personid);
        dest.writeString(this.courseId);
        dest.writeInt(this.isCourseSquare);
        dest.writeString(this.courseSquareUrl);
        dest.writeString(this.classId);
        dest.writeString(this.bbsid);
        dest.writeString(this.chatid);
        dest.writeString(this.clazzName);
    }



    /**
     * Reads each field in the exact order and type writeToParcel used, so the two methods must
     * change together.
     */
    public CourseInfo(Parcel in) {
        this.teacherfactor = in.readString();
        this.imgUrl = in.readString();
        this.courseName = in.readString();
        this.role = in.readInt();
        this.teaRole = in.readInt();
        this.personid = in.readString();
        this.courseId = in.readString();
        this.isCourseSquare = in.readInt();
        this.courseSquareUrl = in.readString();
        this.classId = in.readString();
        this.bbsid = in.readString();
        this.chatid = in.readString();
        this.clazzName = in.readString();
    }


}

/*
 * Extends the course bean with chat-related fields and makes the whole object Parcelable so it can
 * be passed between Android components. The parent's fields go into the parcel first, followed by
 * this class's fields in a fixed order. The Parcel constructor reads them back in that same order,
 * and CREATOR rebuilds objects through that constructor. Every field except role also carries the
 * BeanField annotation.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseInfo;

import support.util.bean.annotation.BeanField;

public class ChatCourseInfo extends AttCourseInfo {
    @BeanField
    public String chatid;
    /**
     * Defaults to false. Its accessors are named isTeacher and setIsTeacher, not getIsTeacher.
     */
    @BeanField
    public boolean isTeacher = false;
    @BeanField
    public int classscore;
    @BeanField
    public String clazzName;
    @BeanField
    public int isMirror;
    @BeanField
    public int isCourseSquare;
    @BeanField
    public String courseSquareUrl;
    public int role;

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public int getClassscore() {
        return classscore;
    }

    public void setClassscore(int classscore) {
        this.classscore = classscore;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }


    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the parent data first must match super(in) in the Parcel constructor. The
        // boolean is stored as byte 1 or 0, and the reader treats any non-zero byte as true.
        super.writeToParcel(dest, flags);
        dest.writeString(this.chatid);
        dest.writeByte(this.isTeacher ? (byte) 1 : (byte) 0);
        dest.writeInt(this.classscore);
        dest.writeString(this.clazzName);
        dest.writeInt(this.isMirror);
        dest.writeInt(this.isCourseSquare);
        dest.writeString(this.courseSquareUrl);
        dest.writeInt(this.role);
    }

    /**
     * Leaves the strings null, the ints 0 and isTeacher false until the setters or the bean fields
     * are filled.
     */
    public ChatCourseInfo() {
    }

    /**
     * Reads must follow writeToParcel exactly. For example, if a new int is written after
     * classscore but not read there, clazzName and every later field would read the wrong values.
     */
    public ChatCourseInfo(Parcel in) {
        super(in);
        this.chatid = in.readString();
        this.isTeacher = in.readByte() != 0;
        this.classscore = in.readInt();
        this.clazzName = in.readString();
        this.isMirror = in.readInt();
        this.isCourseSquare = in.readInt();
        this.courseSquareUrl = in.readString();
        this.role = in.readInt();
    }

    /**
     * Android looks up this static field by name to unparcel the type. newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<ChatCourseInfo> CREATOR = new Parcelable.Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel source) {
            return new ChatCourseInfo(source);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };
}

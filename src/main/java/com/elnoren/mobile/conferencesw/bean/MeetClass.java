/*
 * Holds a chat id, class id, class name, course id and a member role code, and moves them through
 * Parcels as four strings and then one int. The read and write sequences must stay in step.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 会议班级bean
 */
public class MeetClass implements Parcelable {
    public String chatId;
    public String classId;
    public String className;
    public String courseId;
    /**
     * Kept as a raw int. Unlike CourseTeacher, nothing here maps it onto MeetRole.
     */
    public int clazzMemberRole;

    /**
     * Reads the four strings and then the int, matching writeToParcel.
     */
    public MeetClass(Parcel in) {
        chatId = in.readString();
        classId = in.readString();
        className = in.readString();
        courseId = in.readString();
        clazzMemberRole = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(courseId);
        dest.writeInt(clazzMemberRole);
    }

    public static final Creator<MeetClass> CREATOR = new Creator<MeetClass>() {
        @Override
        public MeetClass createFromParcel(Parcel source) {
            return new MeetClass(source);
        }

        @Override
        public MeetClass[] newArray(int size) {
            return new MeetClass[size];
        }
    };
}

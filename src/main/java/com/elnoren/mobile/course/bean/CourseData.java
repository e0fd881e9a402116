/*
 * Holds one course's ids, names, image URL, chat id and an isMain integer, with plain getters and
 * setters and Parcelable support so it can be passed between Android components. writeToParcel
 * writes the fields in a fixed order that differs from the declaration order, and both the Parcel
 * constructor and readFromParcel read them back in exactly that order. A field added to one of
 * these three methods must be added at the same position in the other two, or every later value
 * lands in the wrong field.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseData implements Parcelable {

    /**
     * clazzid and classId are separate fields, and each is written and read on its own.
     */
    public String clazzid;
    public String courseid;
    public String classId;
    public String courseName;
    public String createrName;
    public String imageurl;
    public String chatId;
    public int isMain;

    public String getClazzid() {
        return clazzid;
    }

    public void setClazzid( String clazzid ) {
        this.clazzid = clazzid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid( String courseid ) {
        this.courseid = courseid;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId( String classId ) {
        this.classId = classId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName( String courseName ) {
        this.courseName = courseName;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName( String createrName ) {
        this.createrName = createrName;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl( String imageurl ) {
        this.imageurl = imageurl;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId( String chatId ) {
        this.chatId = chatId;
    }

    public int getIsMain() {
        return isMain;
    }

    public void setIsMain( int isMain ) {
        this.isMain = isMain;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor, and
     * newArray to allocate typed arrays.
     */
    public static final Creator<CourseData> CREATOR = new Creator<CourseData>() {
        @Override
        public CourseData createFromParcel( Parcel in ) {
            return new CourseData( in );
        }

        @Override
        public CourseData[] newArray( int size ) {
            return new CourseData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string field is written and read back as null, and isMain goes last as an int.
        dest.writeString( this.chatId );
        dest.writeString( this.classId );
        dest.writeString( this.clazzid );
        dest.writeString( this.courseid );
        dest.writeString( this.courseName );
        dest.writeString( this.createrName );
        dest.writeString( this.imageurl );
        dest.writeInt( this.isMain );
    }

    /**
     * Fills an existing object in place, with the same read order as the Parcel constructor, and
     * overwrites every field.
     */
    public void readFromParcel(Parcel source) {
        this.chatId = source.readString();
        this.classId = source.readString();
        this.clazzid = source.readString();
        this.courseid = source.readString();
        this.courseName = source.readString();
        this.createrName = source.readString();
        this.imageurl = source.readString();
        this.isMain = source.readInt();
    }

    /**
     * Lets an instance be built through the setters, with all fields starting as null or 0.
     */
    public CourseData() {
    }

    public CourseData( Parcel in ) {
        this.chatId = in.readString();
        this.classId = in.readString();
        this.clazzid = in.readString();
        this.courseid = in.readString();
        this.courseName = in.readString();
        this.createrName = in.readString();
        this.imageurl = in.readString();
        this.isMain = in.readInt();
    }
}

/*
 * Course record carried between Android components as a Parcel: the Parcel constructor and
 * writeToParcel mirror each other field by field, and CREATOR hands that constructor to the
 * framework. The getters and setters give plain access to the public fields. The Parcel
 * constructor is the only constructor, so every instance is built from a Parcel.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程实体
 */
public class ResXyCourse implements Parcelable {

    public String id;
    public String summary;
    public String teacherfactor;
    public String resUrl;
    public String resContent;
    public String resLogo;
    public String name;
    public String provideschool;

    public int useClientTool;
    public int toolbarType;
    public long courseNum; //管理的课程数量
    public boolean isJoin;

    /**
     * Reads eight strings, then two ints, a long and a byte, in exactly the order writeToParcel
     * wrote them; a mismatch in order or type shifts every later read.
     */
    public ResXyCourse(Parcel parcel) {
        id = parcel.readString();
        summary = parcel.readString();
        teacherfactor = parcel.readString();
        resUrl = parcel.readString();
        resContent = parcel.readString();
        resLogo = parcel.readString();
        name = parcel.readString();
        provideschool = parcel.readString();
        useClientTool = parcel.readInt();
        toolbarType = parcel.readInt();
        courseNum = parcel.readLong();
        // The boolean travels as one byte: 1 reads as joined, and any other value reads as false.
        isJoin = parcel.readByte() == (byte) 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with the constructor: strings first, then useClientTool,
        // toolbarType, courseNum as a long, and isJoin as 1 or 0.
        dest.writeString(id);
        dest.writeString(summary);
        dest.writeString(teacherfactor);
        dest.writeString(resUrl);
        dest.writeString(resContent);
        dest.writeString(resLogo);
        dest.writeString(name);
        dest.writeString(provideschool);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
        dest.writeLong(courseNum);
        dest.writeByte(isJoin ? (byte) 1 : (byte) 0);
    }

    /**
     * Framework entry point that builds instances through the Parcel constructor and allocates
     * typed arrays for bulk reads.
     */
    public static final Creator<ResXyCourse> CREATOR = new Creator<ResXyCourse>() {
        @Override
        public ResXyCourse createFromParcel(Parcel source) {
            return new ResXyCourse(source);
        }

        @Override
        public ResXyCourse[] newArray(int size) {
            return new ResXyCourse[size];
        }
    };

    public long getCourseNum() {
        return courseNum;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvideschool() {
        return provideschool;
    }

    public String getResContent() {
        return resContent;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setCourseNum(long courseNum) {
        this.courseNum = courseNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The parameter is named join while the field is isJoin, pairing with the boolean getter
     * isJoin().
     */
    public void setJoin(boolean join) {
        isJoin = join;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvideschool(String provideschool) {
        this.provideschool = provideschool;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }
}

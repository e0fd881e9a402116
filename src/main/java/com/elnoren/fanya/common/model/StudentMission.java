package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class activity as a student sees it in the course's mission list (activeList): its kind
 * (activeType), group, names, picture, start time, status (1 going) and whether the student has
 * opened it (isLook 1 read, 0 unread); extraInfo is a JSON string with the activity's settings.
 */
public class StudentMission implements Parcelable {

    private String id;
    private int activeType;
    private long groupId;
    private String nameOne;
    private String nameTwo;
    private String description;
    private String picUrl;
    private String url;
    private String extraInfo;
    private long startTime;
    private int status;
    private int isLook;

    public StudentMission() {
    }

    protected StudentMission(Parcel in) {
        id = in.readString();
        activeType = in.readInt();
        groupId = in.readLong();
        nameOne = in.readString();
        nameTwo = in.readString();
        description = in.readString();
        picUrl = in.readString();
        url = in.readString();
        extraInfo = in.readString();
        startTime = in.readLong();
        status = in.readInt();
        isLook = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getNameOne() {
        return nameOne;
    }

    public void setNameOne(String nameOne) {
        this.nameOne = nameOne;
    }

    public String getNameTwo() {
        return nameTwo;
    }

    public void setNameTwo(String nameTwo) {
        this.nameTwo = nameTwo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsLook() {
        return isLook;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(activeType);
        dest.writeLong(groupId);
        dest.writeString(nameOne);
        dest.writeString(nameTwo);
        dest.writeString(description);
        dest.writeString(picUrl);
        dest.writeString(url);
        dest.writeString(extraInfo);
        dest.writeLong(startTime);
        dest.writeInt(status);
        dest.writeInt(isLook);
    }

    public static final Creator<StudentMission> CREATOR = new Creator<StudentMission>() {
        @Override
        public StudentMission createFromParcel(Parcel in) {
            return new StudentMission(in);
        }

        @Override
        public StudentMission[] newArray(int size) {
            return new StudentMission[size];
        }
    };
}

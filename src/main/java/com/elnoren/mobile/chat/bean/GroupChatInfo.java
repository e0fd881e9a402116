/*
 * Holds a group chat's circle id, circle name, group chat id and lcGroupChatType string, with
 * getters and setters, and parcels them as one int followed by three strings.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChatInfo implements Parcelable {

    public static final Creator<GroupChatInfo> CREATOR = new Creator<GroupChatInfo>() {
        @Override
        public GroupChatInfo createFromParcel(Parcel in) {
            return new GroupChatInfo(in);
        }

        @Override
        public GroupChatInfo[] newArray(int size) {
            return new GroupChatInfo[size];
        }
    };
    public int circleId;
    /**
     * 群组名称
     */
    public String circleName;
    /**
     * 群组id
     */
    public String groupChatId;
    public String lcGroupChatType;

    /**
     * Empty constructor for building an instance field by field through the setters; the strings
     * start null and circleId starts at 0.
     */
    public GroupChatInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the int first, then circleName, groupChatId
     * and lcGroupChatType. Swapping two of the string reads would put values into the wrong fields
     * with no error.
     */
    public GroupChatInfo(Parcel in) {
        circleId = in.readInt();
        circleName = in.readString();
        groupChatId = in.readString();
        lcGroupChatType = in.readString();
    }

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public String getLcGroupChatType() {
        return lcGroupChatType;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public void setLcGroupChatType(String lcGroupChatType) {
        this.lcGroupChatType = lcGroupChatType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the contract the Parcel constructor depends on. A field added here must
     * be read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(circleId);
        dest.writeString(circleName);
        dest.writeString(groupChatId);
        dest.writeString(lcGroupChatType);
    }
}

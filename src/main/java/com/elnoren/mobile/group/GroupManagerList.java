/*
 * Carries one group member record (a circle id, user ids, a join time, a person id and name, a
 * manager int and a picture string) that can be passed between Android components as a Parcelable.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are public and also exposed through getters and setters. Nothing is validated, so any
 * field may be null or zero.
 */
public class GroupManagerList implements Parcelable {
    public String circleId;
    public String uid;
    public long joinTime;
    public String puid;
    public String personId;
    public String personName;
    public int manager;
    public String pic;


    /**
     * Leaves every field at its Java default for callers that fill them through setters.
     */
    public GroupManagerList() {

    }


    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field for field. A new field must be added at
        // the same position in both methods, or values shift into the wrong fields on read.
        dest.writeString(circleId);
        dest.writeString(uid);
        dest.writeLong(joinTime);
        dest.writeString(puid);
        dest.writeString(personId);
        dest.writeString(personName);
        dest.writeInt(manager);
        dest.writeString(pic);

    }

    public void readFromParcel(Parcel src) {
        circleId = src.readString();
        uid = src.readString();
        joinTime = src.readLong();
        puid = src.readString();
        personId = src.readString();
        personName = src.readString();
        manager = src.readInt();
        pic = src.readString();

    }

    /**
     * Used by CREATOR to rebuild an instance from a parcel produced by writeToParcel.
     */
    public GroupManagerList(Parcel src) {
        this.readFromParcel(src);
    }

    /**
     * Lets Android recreate single instances and arrays when this type is read back from an Intent
     * or Bundle.
     */
    public static final Parcelable.Creator<GroupManagerList> CREATOR = new Parcelable.Creator<GroupManagerList>() {

        @Override
        public GroupManagerList createFromParcel(Parcel source) {
            return new GroupManagerList(source);
        }

        @Override
        public GroupManagerList[] newArray(int size) {
            return new GroupManagerList[size];
        }
    };
}

/*
 * Holds one topic tag record and carries it between Android components through a Parcel. The
 * Parcel constructor, readFromParcel and writeToParcel all use the same field order: bbsid, id,
 * insertTime, name, updateTime, uuid, isActive. CREATOR rebuilds instances through the Parcel
 * constructor. If a field is added, removed or moved, all three must change together.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicTagsInfo implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name when unparceling. newArray only allocates
     * slots, and each slot starts as null.
     */
    public static final Creator<TopicTagsInfo> CREATOR = new Creator<TopicTagsInfo>() {
        @Override
        public TopicTagsInfo createFromParcel(Parcel in) {
            return new TopicTagsInfo(in);
        }

        @Override
        public TopicTagsInfo[] newArray(int size) {
            return new TopicTagsInfo[size];
        }
    };
    public String bbsid;
    public int id;
    public long insertTime; //创建时间
    public String name;
    public long updateTime;
    public String uuid;
    /**
     * The flag is stored as a plain int and written with writeInt, so any int value round-trips
     * unchanged.
     */
    public int isActive;

    public TopicTagsInfo() {

    }

    /**
     * The reads must follow exactly the order used by writeToParcel. If one read is out of place,
     * every later read picks up bytes meant for a different field and type.
     */
    public TopicTagsInfo(Parcel in) {
        bbsid = in.readString();
        id = in.readInt();
        insertTime = in.readLong();
        name = in.readString();
        updateTime = in.readLong();
        uuid = in.readString();
        isActive = in.readInt();
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getId() {
        return this.id;
    }

    public long getInsertTime() {
        return this.insertTime;
    }

    public int getIsActive() {
        return this.isActive;
    }

    public String getName() {
        return this.name;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * This refills an existing instance instead of creating a new one. It reads the same seven
     * values in the same order as the Parcel constructor, starting at the Parcel's current
     * position.
     */
    public void readFromParcel(Parcel _reply) {
        bbsid = _reply.readString();
        id = _reply.readInt();
        insertTime = _reply.readLong();
        name = _reply.readString();
        updateTime = _reply.readLong();
        uuid = _reply.readString();
        isActive = _reply.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and primitives are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null, because writeString records a null marker that readString turns
        // back into null.
        dest.writeString(bbsid);
        dest.writeInt(id);
        dest.writeLong(insertTime);
        dest.writeString(name);
        dest.writeLong(updateTime);
        dest.writeString(uuid);
        dest.writeInt(isActive);
    }
}

/*
 * Holds one class record as a plain mutable bean and lets it travel between Android components as
 * a Parcelable. writeToParcel writes the fields in a fixed sequence, and the Parcel constructor
 * reads them back in exactly that sequence. CREATOR hands that constructor to the framework. Any
 * field that is added, removed or reordered must change both methods the same way, or every later
 * value is read into the wrong field.
 */
package com.elnoren.mobile.course.curriculum.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教学楼班级实体
 *
 */
public class ElnoRenClass implements Parcelable {
    public String fid;//所属学校Fid
    public String qrcode;//二维码
    public long updateTime;//更新时间
    public String title;//班级名字
    public int type;//班级类型
    public String uuid;//班级UUID
    public String createrName;//班级创建人名字
    /**
     * insertTime is stored as a long like the other time fields and is parceled eighth, between
     * createrName and puid.
     */
    public long insertTime;
    public int puid;//班级创建人puid
    /**
     * isPublic is an int rather than a boolean, so it goes through writeInt and readInt like the
     * other numeric fields.
     */
    public int isPublic;//是否公开
    public long startTime;//开始时间
    public long endTime;//结束时间
    public int id;//班级内部ID
    public String courseId;//课程id
    public int status;//班级是否毕业

    /**
     * The no-arg constructor leaves the strings null and the numbers zero for filling through the
     * setters. Null strings still round-trip, because Parcel.writeString and readString carry
     * null.
     */
    public ElnoRenClass() {
    }
    public String getCourseId() {
        return courseId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFid() {
        return fid;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public int getPuid() {
        return puid;
    }

    public String getQrcode() {
        return qrcode;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, which is the only content flag
        // Parcelable defines.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: strings, longs and ints are interleaved exactly as the
        // Parcel constructor reads them. For example, swapping updateTime and title here would
        // make readLong consume the bytes of a string.
        dest.writeString(this.fid);
        dest.writeString(this.qrcode);
        dest.writeLong(this.updateTime);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.uuid);
        dest.writeString(this.createrName);
        dest.writeLong(this.insertTime);
        dest.writeInt(this.puid);
        dest.writeInt(this.isPublic);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.id);
        dest.writeString(this.courseId);
        dest.writeInt(this.status);
    }
    /**
     * Values carry no tags, so position alone decides which field each value lands in; this must
     * mirror writeToParcel step for step.
     */
    public ElnoRenClass(Parcel in) {
        this.fid = in.readString();
        this.qrcode = in.readString();
        this.updateTime = in.readLong();
        this.title = in.readString();
        this.type = in.readInt();
        this.uuid = in.readString();
        this.createrName = in.readString();
        this.insertTime = in.readLong();
        this.puid = in.readInt();
        this.isPublic = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.id = in.readInt();
        this.courseId = in.readString();
        this.status = in.readInt();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Creator<ElnoRenClass> CREATOR = new Creator<ElnoRenClass>() {
        @Override
        public ElnoRenClass createFromParcel(Parcel source) {
            return new ElnoRenClass(source);
        }

        @Override
        public ElnoRenClass[] newArray(int size) {
            return new ElnoRenClass[size];
        }
    };
}

package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course that has live chapters downloaded for offline replay: the account it belongs to, its
 * name, classification, share keyword, expiry time and the time stamp of the download.
 */
public class RkCourseInfoEntity implements Parcelable {

    private int id;
    private String puid;
    private String courseName;
    private String classify;
    private String share;
    private String expiryTime;
    private String timeStamp;

    public RkCourseInfoEntity() {
    }

    protected RkCourseInfoEntity(Parcel in) {
        id = in.readInt();
        puid = in.readString();
        courseName = in.readString();
        classify = in.readString();
        share = in.readString();
        expiryTime = in.readString();
        timeStamp = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(puid);
        dest.writeString(courseName);
        dest.writeString(classify);
        dest.writeString(share);
        dest.writeString(expiryTime);
        dest.writeString(timeStamp);
    }

    public static final Creator<RkCourseInfoEntity> CREATOR = new Creator<RkCourseInfoEntity>() {
        @Override
        public RkCourseInfoEntity createFromParcel(Parcel in) {
            return new RkCourseInfoEntity(in);
        }

        @Override
        public RkCourseInfoEntity[] newArray(int size) {
            return new RkCourseInfoEntity[size];
        }
    };
}

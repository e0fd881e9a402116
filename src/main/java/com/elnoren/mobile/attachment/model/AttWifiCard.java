package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a Wi-Fi clock-in record: who clocked in, when, and the signature of the card.
 */
public class AttWifiCard implements Parcelable {

    private String title;
    private String subjectTitle;
    private String subjectContent;
    private String clockinDate;
    private String datetime;
    private String uid;
    private String user;
    private String deptId;
    private String iconUrl;
    private String sign;
    private String md5key;

    public AttWifiCard() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectContent() {
        return subjectContent;
    }

    public void setSubjectContent(String subjectContent) {
        this.subjectContent = subjectContent;
    }

    public String getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(String clockinDate) {
        this.clockinDate = clockinDate;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setMd5key(String md5key) {
        this.md5key = md5key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subjectTitle);
        dest.writeString(this.subjectContent);
        dest.writeString(this.clockinDate);
        dest.writeString(this.datetime);
        dest.writeString(this.uid);
        dest.writeString(this.user);
        dest.writeString(this.deptId);
        dest.writeString(this.iconUrl);
        dest.writeString(this.sign);
        dest.writeString(this.md5key);
    }

    protected AttWifiCard(Parcel in) {
        this.title = in.readString();
        this.subjectTitle = in.readString();
        this.subjectContent = in.readString();
        this.clockinDate = in.readString();
        this.datetime = in.readString();
        this.uid = in.readString();
        this.user = in.readString();
        this.deptId = in.readString();
        this.iconUrl = in.readString();
        this.sign = in.readString();
        this.md5key = in.readString();
    }

    public static final Creator<AttWifiCard> CREATOR = new Creator<AttWifiCard>() {
        @Override
        public AttWifiCard createFromParcel(Parcel source) {
            return new AttWifiCard(source);
        }

        @Override
        public AttWifiCard[] newArray(int size) {
            return new AttWifiCard[size];
        }
    };
}

package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One class activity (课堂活动) of a class task list. activeType names the activity kind (5 screen
 * cast, 17, 27, 44 resource, 45 notice, 46 discussion, 48, 58); status 0 not started, 1 going,
 * 2 ended; extraInfo is a JSON string with the activity's own settings.
 */
public class ClassTask implements Parcelable {

    private String aid;
    private String title;
    private String typeTitle;
    private int activeType;
    private int status;
    private int ifReview;
    private String extraInfo;
    private String qrCodeTransfer;

    public ClassTask() {
    }

    public ClassTask(Parcel in) {
        aid = in.readString();
        title = in.readString();
        typeTitle = in.readString();
        activeType = in.readInt();
        status = in.readInt();
        ifReview = in.readInt();
        extraInfo = in.readString();
        qrCodeTransfer = in.readString();
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getQrCodeTransfer() {
        return qrCodeTransfer;
    }

    public void setQrCodeTransfer(String qrCodeTransfer) {
        this.qrCodeTransfer = qrCodeTransfer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(title);
        dest.writeString(typeTitle);
        dest.writeInt(activeType);
        dest.writeInt(status);
        dest.writeInt(ifReview);
        dest.writeString(extraInfo);
        dest.writeString(qrCodeTransfer);
    }

    public static final Creator<ClassTask> CREATOR = new Creator<ClassTask>() {
        @Override
        public ClassTask createFromParcel(Parcel source) {
            return new ClassTask(source);
        }

        @Override
        public ClassTask[] newArray(int size) {
            return new ClassTask[size];
        }
    };
}

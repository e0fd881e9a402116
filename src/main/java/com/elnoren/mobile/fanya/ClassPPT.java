package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a course's PPT / teaching-plan list. type 4 and 7 are folders, 1, 8 and 9 files,
 * 5 a lesson note and 6 a teaching plan; topsign 1 marks a pinned entry; shareType 2 a private
 * folder. extraInfo is a JSON string holding the entry's "url".
 */
public class ClassPPT implements Parcelable {

    private long aid;
    private long paid;
    private int type;
    private String title;
    private int topsign;
    private int shareType;
    private String extraInfo;
    private int childFileNum;
    private int childFolderNum;

    public ClassPPT() {
    }

    public ClassPPT(Parcel in) {
        aid = in.readLong();
        paid = in.readLong();
        type = in.readInt();
        title = in.readString();
        topsign = in.readInt();
        shareType = in.readInt();
        extraInfo = in.readString();
        childFileNum = in.readInt();
        childFolderNum = in.readInt();
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public long getPaid() {
        return paid;
    }

    public void setPaid(long paid) {
        this.paid = paid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getChildFileNum() {
        return childFileNum;
    }

    public void setChildFileNum(int childFileNum) {
        this.childFileNum = childFileNum;
    }

    public int getChildFolderNum() {
        return childFolderNum;
    }

    public void setChildFolderNum(int childFolderNum) {
        this.childFolderNum = childFolderNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeLong(aid);
        dest.writeLong(paid);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeInt(topsign);
        dest.writeInt(shareType);
        dest.writeString(extraInfo);
        dest.writeInt(childFileNum);
        dest.writeInt(childFolderNum);
    }

    public static final Parcelable.Creator<ClassPPT> CREATOR = new Parcelable.Creator<ClassPPT>() {
        @Override
        public ClassPPT createFromParcel(Parcel source) {
            return new ClassPPT(source);
        }

        @Override
        public ClassPPT[] newArray(int size) {
            return new ClassPPT[size];
        }
    };
}

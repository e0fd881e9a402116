package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource folder of the user's collection.
 */
public class FolderInfo implements Parcelable {

    private long cfid;
    private String folderName;
    private int shareType;
    private String cpi;
    private int subsCount;
    private long pid;
    private String logopath;
    private String uid;
    private String unitId;
    private int folderType;
    private String isOpen;
    private int useClientTool;
    private int hasSubItem;
    private String resurl;

    public FolderInfo() {
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getCpi() {
        return cpi;
    }

    public void setCpi(String cpi) {
        this.cpi = cpi;
    }

    public int getSubsCount() {
        return subsCount;
    }

    public void setSubsCount(int subsCount) {
        this.subsCount = subsCount;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getLogopath() {
        return logopath;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getHasSubItem() {
        return hasSubItem;
    }

    public void setHasSubItem(int hasSubItem) {
        this.hasSubItem = hasSubItem;
    }

    public String getResurl() {
        return resurl;
    }

    public void setResurl(String resurl) {
        this.resurl = resurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cfid);
        dest.writeString(this.folderName);
        dest.writeInt(this.shareType);
        dest.writeString(this.cpi);
        dest.writeInt(this.subsCount);
        dest.writeLong(this.pid);
        dest.writeString(this.logopath);
        dest.writeString(this.uid);
        dest.writeString(this.unitId);
        dest.writeInt(this.folderType);
        dest.writeString(this.isOpen);
        dest.writeInt(this.useClientTool);
        dest.writeInt(this.hasSubItem);
        dest.writeString(this.resurl);
    }

    protected FolderInfo(Parcel in) {
        this.cfid = in.readLong();
        this.folderName = in.readString();
        this.shareType = in.readInt();
        this.cpi = in.readString();
        this.subsCount = in.readInt();
        this.pid = in.readLong();
        this.logopath = in.readString();
        this.uid = in.readString();
        this.unitId = in.readString();
        this.folderType = in.readInt();
        this.isOpen = in.readString();
        this.useClientTool = in.readInt();
        this.hasSubItem = in.readInt();
        this.resurl = in.readString();
    }

    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel source) {
            return new FolderInfo(source);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };
}

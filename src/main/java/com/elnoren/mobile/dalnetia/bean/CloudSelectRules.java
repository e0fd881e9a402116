/*
 * Holds the rules for a cloud file picker and passes them between components as a Parcelable:
 * lists of accepted extensions, int and boolean switches, crop settings and mirror details. It
 * extends DefaultOptions, yet writeToParcel and the Parcel constructor handle only the fields
 * declared here, in one fixed order that differs from declaration order. Three fields have
 * explicit initializers for instances built with the no-argument constructor. The Parcel
 * constructor overwrites every field with the value that was written.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import options.DefaultOptions;

import java.util.List;

public class CloudSelectRules extends DefaultOptions implements Parcelable {
    /**
     * May be null. writeStringList writes a null list as length -1 and createStringArrayList
     * returns null for it, so null and empty lists stay distinct after parcelling; the same holds
     * for the other two lists.
     */
    public List<String> supportExp;
    public List<String> subscribeSupportExp;
    public List<String> subscribeCloudSupportExp;
    public boolean resourceFolderSelectable;
    public int addRec = 0;
    public int folderEnable;
    public int titleClickAble;
    public int chooseResource;
    public int chooseSuKe;
    public int needOriginalData;
    public String filterType;
    public int cutImage;
    public int aspectX;
    public int aspectY;
    /**
     * The only field whose default is neither zero nor false. An object made with new
     * CloudSelectRules() has this switched on until setSupportFitScreenWidth(false) is called.
     */
    public boolean supportFitScreenWidth = true;
    /**
     * Set to 0 explicitly, which matches the int default; the Parcel constructor replaces it with
     * the written value, as it does addRec.
     */
    public int selectDataMode = 0;
    public int isMirror;
    public String fid;
    public String mirrorConfig;
    /**
     * Leaves the lists and strings null and every flag at its initializer value, so callers set
     * only the rules they need.
     */
    public CloudSelectRules() {
    }

    public int getAddRec() {
        return addRec;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getChooseResource() {
        return chooseResource;
    }

    public int getChooseSuKe() {
        return chooseSuKe;
    }

    public int getCutImage() {
        return cutImage;
    }

    public String getFid() {
        return fid;
    }

    public String getFilterType() {
        return filterType;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public int getNeedOriginalData() {
        return needOriginalData;
    }

    public int getSelectDataMode() {
        return selectDataMode;
    }

    public List<String> getSubscribeCloudSupportExp() {
        return subscribeCloudSupportExp;
    }

    public List<String> getSubscribeSupportExp() {
        return subscribeSupportExp;
    }

    public List<String> getSupportExp() {
        return supportExp;
    }

    public int getTitleClickAble() {
        return titleClickAble;
    }

    public boolean isResourceFolderSelectable() {
        return resourceFolderSelectable;
    }

    public boolean isSupportFitScreenWidth() {
        return supportFitScreenWidth;
    }

    public void setAddRec(int addRec) {
        this.addRec = addRec;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public void setChooseResource(int chooseResource) {
        this.chooseResource = chooseResource;
    }

    public void setChooseSuKe(int chooseSuKe) {
        this.chooseSuKe = chooseSuKe;
    }

    public void setCutImage(int cutImage) {
        this.cutImage = cutImage;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setNeedOriginalData(int needOriginalData) {
        this.needOriginalData = needOriginalData;
    }

    public void setResourceFolderSelectable(boolean resourceFolderSelectable) {
        this.resourceFolderSelectable = resourceFolderSelectable;
    }

    public void setSelectDataMode(int selectDataMode) {
        this.selectDataMode = selectDataMode;
    }

    public void setSubscribeCloudSupportExp(List<String> subscribeCloudSupportExp) {
        this.subscribeCloudSupportExp = subscribeCloudSupportExp;
    }

    public void setSubscribeSupportExp(List<String> subscribeSupportExp) {
        this.subscribeSupportExp = subscribeSupportExp;
    }

    public void setSupportExp(List<String> supportExp) {
        this.supportExp = supportExp;
    }

    public void setSupportFitScreenWidth(boolean supportFitScreenWidth) {
        this.supportFitScreenWidth = supportFitScreenWidth;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing from DefaultOptions is written here or read back, so only state held in this
        // class's own fields crosses a Parcel.
        dest.writeStringList(this.supportExp);
        dest.writeStringList(this.subscribeSupportExp);
        // resourceFolderSelectable is written between the second and third list. A boolean goes
        // out as one byte: 1 for true, 0 for false.
        dest.writeByte(this.resourceFolderSelectable ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.subscribeCloudSupportExp);
        dest.writeInt(this.addRec);
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClickAble);
        dest.writeInt(this.chooseResource);
        dest.writeInt(this.chooseSuKe);
        dest.writeInt(this.needOriginalData);
        // filterType may be null; writeString and readString carry null through unchanged, as they
        // do for fid and mirrorConfig.
        dest.writeString(this.filterType);
        dest.writeInt(this.cutImage);
        dest.writeInt(this.aspectX);
        dest.writeInt(this.aspectY);
        // Encoded as a byte like the earlier boolean; the reader treats any non-zero byte as true.
        dest.writeByte(this.supportFitScreenWidth ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectDataMode);
        dest.writeInt(this.isMirror);
        dest.writeString(this.fid);
        dest.writeString(this.mirrorConfig);
    }

    /**
     * Reads each value in the same sequence writeToParcel used. Moving or adding a field means
     * changing both methods at the same position; otherwise every later read shifts and picks up
     * the wrong value.
     */
    public CloudSelectRules(Parcel in) {
        this.supportExp = in.createStringArrayList();
        this.subscribeSupportExp = in.createStringArrayList();
        this.resourceFolderSelectable = in.readByte() != 0;
        this.subscribeCloudSupportExp = in.createStringArrayList();
        this.addRec = in.readInt();
        this.folderEnable = in.readInt();
        this.titleClickAble = in.readInt();
        this.chooseResource = in.readInt();
        this.chooseSuKe = in.readInt();
        this.needOriginalData = in.readInt();
        this.filterType = in.readString();
        this.cutImage = in.readInt();
        this.aspectX = in.readInt();
        this.aspectY = in.readInt();
        // Restores the written value. A parcelled copy of an object that kept the default true
        // still reports true, unless it was set to false before writing.
        this.supportFitScreenWidth = in.readByte() != 0;
        this.selectDataMode = in.readInt();
        this.isMirror = in.readInt();
        this.fid = in.readString();
        this.mirrorConfig = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<CloudSelectRules> CREATOR = new Parcelable.Creator<CloudSelectRules>() {
        @Override
        public CloudSelectRules createFromParcel(Parcel source) {
            return new CloudSelectRules(source);
        }

        @Override
        public CloudSelectRules[] newArray(int size) {
            return new CloudSelectRules[size];
        }
    };
}

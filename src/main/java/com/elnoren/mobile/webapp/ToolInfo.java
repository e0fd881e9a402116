/*
 * Holds a flat set of settings passed between Android components as a Parcelable: mostly int
 * codes, plus strings, two string lists, a double and a long. The no-arg constructor keeps the
 * field initialisers. The Parcel constructor overwrites every field, so those defaults matter only
 * for objects built in code. writeToParcel and the Parcel constructor form one sequence of 33
 * typed values that must match exactly, and CREATOR routes unparcelling through that constructor.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ToolInfo implements Parcelable {

    public int camera;//相机类型
    public int captureType;
    public int albumShowType;
    public int maxSelectLimitCount;//相册最大限制图数
    public int cameraQuality;//拍摄照片的质量
    public int saveGallery;

    /**
     * Stored and parcelled as a double, unlike the int settings around it, so it uses writeDouble
     * and readDouble.
     */
    public double compressQuality;//图片质量
    /**
     * Starts at 0. Like every other initialised field below, it is replaced when the object is
     * read from a Parcel.
     */
    public int from = 0;
    public String title;
    public String enTitle;
    public String logo;
    public String enLogo;
    public String url;
    public String option;
    public int toolbarType;
    /**
     * Defaults to 1 only for objects made with the no-arg constructor.
     */
    public int folderEnable = 1;
    public int titleClick = 0;
    /**
     * The value 10 applies only when the object is not unparcelled.
     */
    public int maxSize = 10;
    public int showType;
    /**
     * Starts as an empty mutable list, so objects built in code can add to it without a null
     * check. setSupports(null), or unparcelling a list that was null, still leaves it null.
     */
    public List<String> supports = new ArrayList<>();
    public int show;
    public String courseName;
    public String courseId;
    public String clazzName;
    public String clazzId;
    /**
     * Starts at -1, not Java's default 0, as does isSelectRes; an untouched object therefore holds
     * neither 0 nor 1 here.
     */
    public int isSelectSuke = -1;
    public int isSelectRes = -1;
    /**
     * Same empty-list default and same null cases as supports.
     */
    public List<String> cataInfoList = new ArrayList<>();
    public int optionType;
    public int canSelectFile;
    public int audioType;
    public int isMirror;
    /**
     * The only long field, written last with writeLong.
     */
    public long pptFolderId;

    /**
     * Keeps the initialisers: from 0, folderEnable 1, titleClick 0, maxSize 10, isSelectSuke and
     * isSelectRes -1, and both lists empty. Every other field is 0, 0.0 or null.
     */
    public ToolInfo() {

    }

    public int getAlbumShowType() {
        return albumShowType;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getCamera() {
        return camera;
    }

    public int getCameraQuality() {
        return cameraQuality;
    }

    public int getCanSelectFile() {
        return canSelectFile;
    }

    public int getCaptureType() {
        return captureType;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object.
     */
    public List<String> getCataInfoList() {
        return cataInfoList;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public double getCompressQuality() {
        return compressQuality;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getEnLogo() {
        return enLogo;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getFrom() {
        return from;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public int getIsSelectRes() {
        return isSelectRes;
    }

    public int getIsSelectSuke() {
        return isSelectSuke;
    }

    public String getLogo() {
        return logo;
    }

    public int getMaxSelectLimitCount() {
        return maxSelectLimitCount;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public String getOption() {
        return option;
    }

    public int getOptionType() {
        return optionType;
    }

    public long getPptFolderId() {
        return pptFolderId;
    }

    public int getSaveGallery() {
        return saveGallery;
    }

    public int getShow() {
        return show;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getSupports() {
        return supports;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleClick() {
        return titleClick;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }

    public void setAlbumShowType(int albumShowType) {
        this.albumShowType = albumShowType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public void setCameraQuality(int cameraQuality) {
        this.cameraQuality = cameraQuality;
    }

    public void setCanSelectFile(int canSelectFile) {
        this.canSelectFile = canSelectFile;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    /**
     * Stores the reference given. If it is null, writeStringList writes a -1 size and the reader
     * gets null back.
     */
    public void setCataInfoList(List<String> cataInfoList) {
        this.cataInfoList = cataInfoList;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setCompressQuality(double compressQuality) {
        this.compressQuality = compressQuality;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setEnLogo(String enLogo) {
        this.enLogo = enLogo;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setIsSelectRes(int isSelectRes) {
        this.isSelectRes = isSelectRes;
    }

    public void setIsSelectSuke(int isSelectSuke) {
        this.isSelectSuke = isSelectSuke;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMaxSelectLimitCount(int maxSelectLimitCount) {
        this.maxSelectLimitCount = maxSelectLimitCount;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public void setPptFolderId(long pptFolderId) {
        this.pptFolderId = pptFolderId;
    }

    public void setSaveGallery(int saveGallery) {
        this.saveGallery = saveGallery;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSupports(List<String> supports) {
        this.supports = supports;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleClick(int titleClick) {
        this.titleClick = titleClick;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values go out in declaration order: six ints, the double, then the rest. The Parcel
        // constructor must read each one with the matching type and position, or every later value
        // shifts.
        dest.writeInt(this.camera);
        dest.writeInt(this.captureType);
        dest.writeInt(this.albumShowType);
        dest.writeInt(this.maxSelectLimitCount);
        dest.writeInt(this.cameraQuality);
        dest.writeInt(this.saveGallery);

        // A double takes eight bytes where an int takes four. Reading this slot with readInt, or
        // moving it, would misalign every field after it.
        dest.writeDouble(this.compressQuality);
        dest.writeInt(this.from);
        dest.writeString(this.title);
        dest.writeString(this.enTitle);
        dest.writeString(this.logo);
        dest.writeString(this.enLogo);
        dest.writeString(this.url);
        dest.writeString(this.option);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClick);
        dest.writeInt(this.maxSize);
        dest.writeInt(this.showType);
        // writeStringList records the list size and then each string; a null list is written as
        // size -1.
        dest.writeStringList(this.supports);
        dest.writeInt(this.show);
        dest.writeString(this.courseName);
        dest.writeString(this.courseId);
        dest.writeString(this.clazzName);
        dest.writeString(this.clazzId);
        dest.writeInt(this.isSelectSuke);
        dest.writeInt(this.isSelectRes);
        dest.writeStringList(this.cataInfoList);
        dest.writeInt(this.optionType);
        dest.writeInt(this.canSelectFile);
        dest.writeInt(this.audioType);
        dest.writeInt(this.isMirror);
        dest.writeLong(this.pptFolderId);
    }

    /**
     * Reads with exactly the order and types of writeToParcel. The declared initial values are
     * discarded, so an unparcelled object carries whatever the writer had, including null lists or
     * strings.
     */
    public ToolInfo(Parcel in) {
        this.camera = in.readInt();
        this.captureType = in.readInt();
        this.albumShowType = in.readInt();
        this.maxSelectLimitCount = in.readInt();
        this.cameraQuality = in.readInt();
        this.saveGallery = in.readInt();

        this.compressQuality = in.readDouble();
        this.from = in.readInt();
        this.title = in.readString();
        this.enTitle = in.readString();
        this.logo = in.readString();
        this.enLogo = in.readString();
        this.url = in.readString();
        this.option = in.readString();
        this.toolbarType = in.readInt();
        this.folderEnable = in.readInt();
        this.titleClick = in.readInt();
        this.maxSize = in.readInt();
        this.showType = in.readInt();
        // createStringArrayList builds a new ArrayList, or returns null when the written size was
        // -1.
        this.supports = in.createStringArrayList();
        this.show = in.readInt();
        this.courseName = in.readString();
        this.courseId = in.readString();
        this.clazzName = in.readString();
        this.clazzId = in.readString();
        this.isSelectSuke = in.readInt();
        this.isSelectRes = in.readInt();
        this.cataInfoList = in.createStringArrayList();
        this.optionType = in.readInt();
        this.canSelectFile = in.readInt();
        this.audioType = in.readInt();
        this.isMirror = in.readInt();
        // Last value in the stream. A new field must be appended at the same position in both this
        // constructor and writeToParcel.
        this.pptFolderId = in.readLong();
    }

    /**
     * Android finds this static field by name to unparcel ToolInfo and to size arrays of it.
     */
    public static final Creator<ToolInfo> CREATOR = new Creator<ToolInfo>() {
        @Override
        public ToolInfo createFromParcel(Parcel source) {
            return new ToolInfo(source);
        }

        @Override
        public ToolInfo[] newArray(int size) {
            return new ToolInfo[size];
        }
    };
}

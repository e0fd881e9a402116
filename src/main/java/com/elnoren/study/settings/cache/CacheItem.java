/*
 * Describes one cache category for the cleanup screens: its key, title, total byte size, the files
 * or directories it covers, whether file details are shown, whether root directories are deleted
 * too, and a callback to run after clearing. It is Parcelable, but the callback is not written to
 * the parcel.
 */
package com.elnoren.study.settings.cache;

import android.os.Parcel;
import android.os.Parcelable;

import app.cache.ui.ActionCallback;

import java.util.List;

public class CacheItem implements Parcelable {

    public String key;
    public String title;
    public long size;
    public List<CacheFile> fileList;
    //清理的时候，是否展示文件明细
    public boolean details;
    //是否删除目录
    public boolean deleteInclusive;
    /**
     * CacheService runs this after a category's files are cleared. It is not parcelled, so an item
     * rebuilt from a Parcel has null here.
     */
    public ActionCallback deletedCallback;

    public CacheItem() {
    }


    public ActionCallback getDeletedCallback() {
        return deletedCallback;
    }

    public List<CacheFile> getFileList() {
        return fileList;
    }

    public String getKey() {
        return key;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleteInclusive() {
        return deleteInclusive;
    }

    public boolean isDetails() {
        return details;
    }

    public void setDeleteInclusive(boolean deleteInclusive) {
        this.deleteInclusive = deleteInclusive;
    }

    public void setDeletedCallback(ActionCallback deletedCallback) {
        this.deletedCallback = deletedCallback;
    }

    public void setDetails(boolean details) {
        this.details = details;
    }

    public void setFileList(List<CacheFile> fileList) {
        this.fileList = fileList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor exactly. The two booleans travel
        // as bytes, 1 for true and 0 for false.
        dest.writeString(key);
        dest.writeString(title);
        dest.writeLong(size);
        dest.writeTypedList(fileList);
        dest.writeByte((byte)(details ? 1 : 0));
        dest.writeByte((byte)(deleteInclusive ? 1 : 0));
    }

    public CacheItem(Parcel in) {
        key = in.readString();
        title = in.readString();
        size = in.readLong();
        // The list is rebuilt through CacheFile.CREATOR, so CacheFile must be Parcelable. A null
        // list written by writeTypedList reads back as null.
        fileList = in.createTypedArrayList(CacheFile.CREATOR);
        details = in.readByte() != 0;
        deleteInclusive = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            return new CacheItem(in);
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };
}

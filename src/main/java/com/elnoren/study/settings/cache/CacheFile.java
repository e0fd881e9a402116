package com.elnoren.study.settings.cache;

import android.os.Parcel;
import android.os.Parcelable;

import app.cache.ui.SizeProvider;

/**
 * One file or directory of a cache category: a display name, its path and its size in bytes.
 */
public class CacheFile implements Parcelable {

    public String name;
    public String path;
    public long size;
    /**
     * Clears this entry in place of a plain delete and gives the size it freed. Not written to
     * the parcel, so after unparcelling this is null and the path is deleted instead.
     */
    public SizeProvider clearExecutor;

    public CacheFile() {
    }

    public SizeProvider getClearExecutor() {
        return clearExecutor;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setClearExecutor(SizeProvider clearExecutor) {
        this.clearExecutor = clearExecutor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
    }

    public CacheFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
    }

    public static final Parcelable.Creator<CacheFile> CREATOR = new Parcelable.Creator<CacheFile>() {
        @Override
        public CacheFile createFromParcel(Parcel in) {
            return new CacheFile(in);
        }

        @Override
        public CacheFile[] newArray(int size) {
            return new CacheFile[size];
        }
    };
}

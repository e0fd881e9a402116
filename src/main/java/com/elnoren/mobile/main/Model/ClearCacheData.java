package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the cache clearing service found or is asked to clear: the downloaded course, subject and
 * bookshelf caches as item groups, and whether the system (image) cache goes as well.
 */
public class ClearCacheData implements Parcelable {

    public ClearCacheItem courseCache;
    public ClearCacheItem subjectCache;
    public ClearCacheItem shelfCache;
    public boolean clearSystem;

    public ClearCacheData() {

    }

    public ClearCacheItem getCourseCache() {
        return courseCache;
    }

    public ClearCacheItem getShelfCache() {
        return shelfCache;
    }

    public ClearCacheItem getSubjectCache() {
        return subjectCache;
    }

    public boolean isClearSystem() {
        return clearSystem;
    }

    public void setClearSystem(boolean clearSystem) {
        this.clearSystem = clearSystem;
    }

    public void setCourseCache(ClearCacheItem courseCache) {
        this.courseCache = courseCache;
    }

    public void setShelfCache(ClearCacheItem shelfCache) {
        this.shelfCache = shelfCache;
    }

    public void setSubjectCache(ClearCacheItem subjectCache) {
        this.subjectCache = subjectCache;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.courseCache, flags);
        dest.writeParcelable(this.subjectCache, flags);
        dest.writeParcelable(this.shelfCache, flags);
        dest.writeInt(this.clearSystem ? 1 : 0);
    }

    public ClearCacheData(Parcel in) {
        this.courseCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
        this.subjectCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
        this.shelfCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
        this.clearSystem = in.readInt() == 1;
    }

    public static final Creator<ClearCacheData> CREATOR = new Creator<ClearCacheData>() {
        @Override
        public ClearCacheData createFromParcel(Parcel source) {
            return new ClearCacheData(source);
        }

        @Override
        public ClearCacheData[] newArray(int size) {
            return new ClearCacheData[size];
        }
    };
}

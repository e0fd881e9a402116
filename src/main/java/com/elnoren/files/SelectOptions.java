/*
 * Holds the picker's selection limits and file filters, and carries them between components as a
 * Parcelable.
 */
package com.elnoren.files;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SelectOptions implements Parcelable {
    /**
     * Default selection limit, used until setMaxCount is called.
     */
    public static final int MAX_COUNT = 20;

    /**
     * A value of 1 puts the path list into single-select mode.
     */
    public int maxCount = MAX_COUNT;
    public boolean showHiddenFiles;
    /**
     * Files shorter than this cannot be selected; the default of zero allows any size.
     */
    public long minFileSize;
    /**
     * Zero or below means no upper limit, as the path view model reads it.
     */
    public long maxFileSize;
    public List<String> acceptFileExtensions = new ArrayList<>();
    public List<String> excludeFileExtensions = new ArrayList<>();

    public SelectOptions() {
    }

    public List<String> getAcceptFileExtensions() {
        return acceptFileExtensions;
    }

    public List<String> getExcludeFileExtensions() {
        return excludeFileExtensions;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMinFileSize() {
        return minFileSize;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setAcceptFileExtensions(List<String> acceptFileExtensions) {
        this.acceptFileExtensions = acceptFileExtensions;
    }

    public void setExcludeFileExtensions(List<String> excludeFileExtensions) {
        this.excludeFileExtensions = excludeFileExtensions;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMinFileSize(long minFileSize) {
        this.minFileSize = minFileSize;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order and read back in the same order by the Parcel
        // constructor; changing one side without the other scrambles every field after it.
        dest.writeInt(this.maxCount);
        dest.writeStringList(this.acceptFileExtensions);
        dest.writeStringList(this.excludeFileExtensions);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.showHiddenFiles ? (byte) 1 : (byte) 0);
        dest.writeLong(this.minFileSize);
        dest.writeLong(this.maxFileSize);
    }

    public SelectOptions(Parcel in) {
        this.maxCount = in.readInt();
        // A null list written by writeStringList comes back as null here.
        this.acceptFileExtensions = in.createStringArrayList();
        this.excludeFileExtensions = in.createStringArrayList();
        this.showHiddenFiles = in.readByte() != 0;
        this.minFileSize = in.readLong();
        this.maxFileSize = in.readLong();
    }

    public static final Creator<SelectOptions> CREATOR = new Creator<SelectOptions>() {
        @Override
        public SelectOptions createFromParcel(Parcel source) {
            return new SelectOptions(source);
        }

        @Override
        public SelectOptions[] newArray(int size) {
            return new SelectOptions[size];
        }
    };
}

package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the cache clearing screen: a file, folder or downloaded book with its size, or a
 * group of such entries in childItem. itemType tells what deleting it means (40960 a single file,
 * 40961/40962/40964 books); otherSet keeps the book's source.
 */
public class ClearCacheItem implements Parcelable {

    public String itemId;
    public String itemName;
    public String itemPath;
    public long itemSize;
    public int itemType;
    public int otherSet;
    public List<ClearCacheItem> childItem = new ArrayList<>();

    public ClearCacheItem() {

    }

    public List<ClearCacheItem> getChildItem() {
        return childItem;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPath() {
        return itemPath;
    }

    public long getItemSize() {
        return itemSize;
    }

    public int getItemType() {
        return itemType;
    }

    public int getOtherSet() {
        return otherSet;
    }

    public void setChildItem(List<ClearCacheItem> childItem) {
        this.childItem = childItem == null ? new ArrayList<ClearCacheItem>() : childItem;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOtherSet(int otherSet) {
        this.otherSet = otherSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order in ClearCacheItem(Parcel) must mirror this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
        dest.writeString(this.itemName);
        dest.writeString(this.itemPath);
        dest.writeLong(this.itemSize);
        dest.writeInt(this.itemType);
        dest.writeInt(this.otherSet);
        dest.writeTypedList(this.childItem);
    }

    public ClearCacheItem(Parcel in) {
        this.itemId = in.readString();
        this.itemName = in.readString();
        this.itemPath = in.readString();
        this.itemSize = in.readLong();
        this.itemType = in.readInt();
        this.otherSet = in.readInt();
        setChildItem(in.createTypedArrayList(ClearCacheItem.CREATOR));
    }

    public static final Creator<ClearCacheItem> CREATOR = new Creator<ClearCacheItem>() {
        @Override
        public ClearCacheItem createFromParcel(Parcel source) {
            return new ClearCacheItem(source);
        }

        @Override
        public ClearCacheItem[] newArray(int size) {
            return new ClearCacheItem[size];
        }
    };
}

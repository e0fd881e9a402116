/*
 * Groups media items under one bucket ID with a display name, an item count and the list of Album
 * objects, and derives the folder cover from the first item. It parcels its ID, name, count and
 * list, and each Album in the list is written through Album's own Parcelable methods.
 */
package com.elnoren.gallery.album.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 媒体画廊文件夹数据信息
 */
public class AlbumFolder implements Parcelable {

    public String bucketId; //文件夹ID
    public String bucketName; //文件夹名
    /**
     * This count is stored on its own and is never recomputed from albumList, so inserting into
     * the list leaves it unchanged.
     */
    public int albumCount; //媒体数
    public transient boolean isSelected; //是否选中
    public List<Album> albumList; //媒体列表

    public AlbumFolder(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setAlbumList(List<Album> albumList) {
        this.albumList = albumList;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }

    /**
     * The cover is the URI of the item at index 0, and null for a null or empty list. Callers that
     * insert new items at the head therefore make the newest item the cover.
     */
    public Uri getCoverUri() {
        if (albumList != null && !albumList.isEmpty())
            return albumList.get(0).getUri();
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(albumCount);
        // isSelected is not written, so a folder rebuilt from a Parcel is unselected, and so is
        // each of its albums.
        dest.writeTypedList(albumList);
    }

    public AlbumFolder(Parcel in) {
        bucketId = in.readString();
        bucketName = in.readString();
        albumCount = in.readInt();
        // The list is rebuilt with Album.CREATOR, which gives a new ArrayList of new Album
        // instances rather than the original objects.
        albumList = in.createTypedArrayList(Album.CREATOR);
    }

    public static final Creator<AlbumFolder> CREATOR = new Creator<AlbumFolder>() {
        @Override
        public AlbumFolder createFromParcel(Parcel in) {
            return new AlbumFolder(in);
        }

        @Override
        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };
}

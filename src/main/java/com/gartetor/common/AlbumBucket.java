package com.gartetor.common;

import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder (bucket) of the device's media store, as the album lists it: its id, its name and
 * its images or videos.
 */
public class AlbumBucket {
    public String bucketId;
    public String bucketName;
    public int count;
    public List<AlbumItem> imageList = new ArrayList<>();

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<AlbumItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<AlbumItem> imageList) {
        this.imageList = imageList;
    }
}

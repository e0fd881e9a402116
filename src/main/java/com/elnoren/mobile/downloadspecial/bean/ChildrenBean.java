package com.elnoren.mobile.downloadspecial.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题包的一个章节（可含子章节）。id、name、layer、downUrl、packSize、children来自服务器，
 * position、download、task是章节下载页面记下的状态。
 */
public class ChildrenBean implements Parcelable {

    private int id;
    private String name;
    private int layer;
    private String downUrl;
    private long packSize;
    private List<ChildrenBean> children;

    private transient int position = -1;
    private transient boolean download;
    private transient DownloadTask task;

    public ChildrenBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public long getPackSize() {
        return packSize;
    }

    public void setPackSize(long packSize) {
        this.packSize = packSize;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.layer);
        dest.writeString(this.downUrl);
        dest.writeLong(this.packSize);
        dest.writeTypedList(this.children);
        dest.writeInt(this.position);
        dest.writeByte(this.download ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.task, flags);
    }

    protected ChildrenBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.layer = in.readInt();
        this.downUrl = in.readString();
        this.packSize = in.readLong();
        this.children = in.createTypedArrayList(ChildrenBean.CREATOR);
        this.position = in.readInt();
        this.download = in.readByte() != 0;
        this.task = in.readParcelable(DownloadTask.class.getClassLoader());
    }

    public static final Creator<ChildrenBean> CREATOR = new Creator<ChildrenBean>() {
        @Override
        public ChildrenBean createFromParcel(Parcel source) {
            return new ChildrenBean(source);
        }

        @Override
        public ChildrenBean[] newArray(int size) {
            return new ChildrenBean[size];
        }
    };
}

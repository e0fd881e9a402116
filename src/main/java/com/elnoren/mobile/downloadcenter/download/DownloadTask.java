package com.elnoren.mobile.downloadcenter.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载中心的一条下载任务。id是任务的唯一标识（章节id、资源key等），下载的文件保存在
 * filePath/fileName。cateId为0是单个资源，为1是专题包的章节（enclosure为专题key）。
 * 下载中心合并章节时用sum（章节数）和count（已完成数）。
 */
public class DownloadTask implements Parcelable {

    private String id;
    private String url;
    private String filePath;
    private String fileName;
    private String title;
    private String iconPath;
    private String enclosure;
    private String appName;
    private int cateId;
    private String content;
    private DownloadState downloadState = DownloadState.INITIALIZE;
    private long totalSize;
    private long finishedSize;
    private int sum;
    private int count;
    private boolean allowDownOnNoWifi;
    private long createTime;

    public DownloadTask() {
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String iconPath, int cateId) {
        this(id, url, filePath, fileName, title, iconPath, null, null, cateId);
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String iconPath,
                        String enclosure, String appName, int cateId) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.iconPath = iconPath;
        this.enclosure = enclosure;
        this.appName = appName;
        this.cateId = cateId;
        this.createTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAllowDownOnNoWifi() {
        return allowDownOnNoWifi;
    }

    public void setAllowDownOnNoWifi(boolean allowDownOnNoWifi) {
        this.allowDownOnNoWifi = allowDownOnNoWifi;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.filePath);
        dest.writeString(this.fileName);
        dest.writeString(this.title);
        dest.writeString(this.iconPath);
        dest.writeString(this.enclosure);
        dest.writeString(this.appName);
        dest.writeInt(this.cateId);
        dest.writeString(this.content);
        dest.writeInt(this.downloadState == null ? -1 : this.downloadState.ordinal());
        dest.writeLong(this.totalSize);
        dest.writeLong(this.finishedSize);
        dest.writeInt(this.sum);
        dest.writeInt(this.count);
        dest.writeByte(this.allowDownOnNoWifi ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createTime);
    }

    protected DownloadTask(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.filePath = in.readString();
        this.fileName = in.readString();
        this.title = in.readString();
        this.iconPath = in.readString();
        this.enclosure = in.readString();
        this.appName = in.readString();
        this.cateId = in.readInt();
        this.content = in.readString();
        int state = in.readInt();
        this.downloadState = state == -1 ? null : DownloadState.values()[state];
        this.totalSize = in.readLong();
        this.finishedSize = in.readLong();
        this.sum = in.readInt();
        this.count = in.readInt();
        this.allowDownOnNoWifi = in.readByte() != 0;
        this.createTime = in.readLong();
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel source) {
            return new DownloadTask(source);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}

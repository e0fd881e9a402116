package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A folder of group topics, with its sub folders and the latest topic in it.
 */
public class TopicFolder implements Parcelable {

    private int id;
    private String folder_uuid;
    private String name;
    private List<TopicFolder> folders;
    private int circleId;
    private Long dId;
    private int count;
    private int unReadCount;
    private TopicFolder parentFolder;
    private LastTopic lastTopic;
    private long lastUpdateTime;
    private long createTime;
    private int top;
    private int uid;
    private int pid;

    public TopicFolder() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TopicFolder> getFolders() {
        return folders;
    }

    public void setFolders(List<TopicFolder> folders) {
        this.folders = folders;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public Long getdId() {
        return dId;
    }

    public void setdId(Long dId) {
        this.dId = dId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public TopicFolder getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(TopicFolder parentFolder) {
        this.parentFolder = parentFolder;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * The latest topic of a folder: who updated it last.
     */
    public static class LastTopic implements Parcelable {

        private String lastUpdateUid;

        public LastTopic() {
        }

        public String getLastUpdateUid() {
            return lastUpdateUid;
        }

        public void setLastUpdateUid(String lastUpdateUid) {
            this.lastUpdateUid = lastUpdateUid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.lastUpdateUid);
        }

        protected LastTopic(Parcel in) {
            this.lastUpdateUid = in.readString();
        }

        public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
            @Override
            public LastTopic createFromParcel(Parcel source) {
                return new LastTopic(source);
            }

            @Override
            public LastTopic[] newArray(int size) {
                return new LastTopic[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.folder_uuid);
        dest.writeString(this.name);
        dest.writeTypedList(this.folders);
        dest.writeInt(this.circleId);
        dest.writeValue(this.dId);
        dest.writeInt(this.count);
        dest.writeInt(this.unReadCount);
        dest.writeParcelable(this.parentFolder, flags);
        dest.writeParcelable(this.lastTopic, flags);
        dest.writeLong(this.lastUpdateTime);
        dest.writeLong(this.createTime);
        dest.writeInt(this.top);
        dest.writeInt(this.uid);
        dest.writeInt(this.pid);
    }

    protected TopicFolder(Parcel in) {
        this.id = in.readInt();
        this.folder_uuid = in.readString();
        this.name = in.readString();
        this.folders = in.createTypedArrayList(TopicFolder.CREATOR);
        this.circleId = in.readInt();
        this.dId = (Long) in.readValue(TopicFolder.class.getClassLoader());
        this.count = in.readInt();
        this.unReadCount = in.readInt();
        this.parentFolder = in.readParcelable(TopicFolder.class.getClassLoader());
        this.lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        this.lastUpdateTime = in.readLong();
        this.createTime = in.readLong();
        this.top = in.readInt();
        this.uid = in.readInt();
        this.pid = in.readInt();
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel source) {
            return new TopicFolder(source);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}

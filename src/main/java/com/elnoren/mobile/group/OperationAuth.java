package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Topic permission flags of the current user. 0 means not allowed and 1 means allowed; a
 * default-constructed instance allows nothing.
 */
public class OperationAuth implements Parcelable {

    public int add;
    public int delete;
    public int update;
    public int topSet;
    public int scoreSet;
    public int addTopicToFolder;
    public int delTopicFromFolder;

    public OperationAuth() {
    }

    /**
     * @return 发表话题 0:不可以， 1：可以
     */
    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    /**
     * @return 删除 0:不可以， 1：可以
     */
    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    /**
     * @return 编辑 0:不可以， 1：可以
     */
    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    /**
     * @return 设置置顶 0:不可以， 1：可以
     */
    public int getTopSet() {
        return topSet;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    /**
     * @return 评分 0:不可以， 1：可以
     */
    public int getScoreSet() {
        return scoreSet;
    }

    public void setScoreSet(int scoreSet) {
        this.scoreSet = scoreSet;
    }

    /**
     * @return 移入文件夹 0:不可以， 1：可以
     */
    public int getAddTopicToFolder() {
        return addTopicToFolder;
    }

    public void setAddTopicToFolder(int addTopicToFolder) {
        this.addTopicToFolder = addTopicToFolder;
    }

    /**
     * @return 移出文件夹 0:不可以， 1：可以
     */
    public int getDelTopicFromFolder() {
        return delTopicFromFolder;
    }

    public void setDelTopicFromFolder(int delTopicFromFolder) {
        this.delTopicFromFolder = delTopicFromFolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.add);
        dest.writeInt(this.delete);
        dest.writeInt(this.update);
        dest.writeInt(this.topSet);
        dest.writeInt(this.scoreSet);
        dest.writeInt(this.addTopicToFolder);
        dest.writeInt(this.delTopicFromFolder);
    }

    protected OperationAuth(Parcel in) {
        this.add = in.readInt();
        this.delete = in.readInt();
        this.update = in.readInt();
        this.topSet = in.readInt();
        this.scoreSet = in.readInt();
        this.addTopicToFolder = in.readInt();
        this.delTopicFromFolder = in.readInt();
    }

    public static final Creator<OperationAuth> CREATOR = new Creator<OperationAuth>() {
        @Override
        public OperationAuth createFromParcel(Parcel source) {
            return new OperationAuth(source);
        }

        @Override
        public OperationAuth[] newArray(int size) {
            return new OperationAuth[size];
        }
    };
}

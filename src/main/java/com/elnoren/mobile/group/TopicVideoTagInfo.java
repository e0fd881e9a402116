/*
 * Holds one video tag node that can carry a list of child nodes of the same type, forming a tree,
 * and carries the whole tree through a Parcel. The Parcel constructor, readFromParcel and
 * writeToParcel share one field order. childList sits between tagFlag and rootUuid in that order.
 * Writing a node writes its children through writeTypedList, which calls each child's
 * writeToParcel. Reading rebuilds the children through CREATOR, so the recursion goes down to the
 * deepest level. A null childList comes back as null, and an empty list comes back as an empty
 * list.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicVideoTagInfo implements Parcelable {
    public static final Creator<TopicVideoTagInfo> CREATOR = new Creator<TopicVideoTagInfo>() {
        @Override
        public TopicVideoTagInfo createFromParcel(Parcel in) {
            return new TopicVideoTagInfo(in);
        }

        @Override
        public TopicVideoTagInfo[] newArray(int size) {
            return new TopicVideoTagInfo[size];
        }
    };
    public String bbsid;
    public int id;
    public long insertTime;
    public int sort;
    public String title;
    public long updateTime;
    public String uuid;
    public int tagFlag;
    /**
     * The children are nodes of this same class. Because parceling visits every child recursively,
     * the list must not contain this node or any of its ancestors.
     */
    public List<TopicVideoTagInfo> childList;
    public String rootUuid;

    public TopicVideoTagInfo() {
    }

    /**
     * The order here must match writeToParcel field for field. A mismatch shifts every later read
     * onto the wrong data.
     */
    public TopicVideoTagInfo(Parcel in) {
        bbsid = in.readString();
        id = in.readInt();
        insertTime = in.readLong();
        sort = in.readInt();
        title = in.readString();
        updateTime = in.readLong();
        uuid = in.readString();
        tagFlag = in.readInt();
        // createTypedArrayList first reads the count written by writeTypedList, then builds each
        // child through CREATOR, which runs this constructor again for that child's own subtree. A
        // negative count, which writeTypedList writes for a null list, gives back null.
        childList = in.createTypedArrayList(CREATOR);
        rootUuid = in.readString();
    }

    public String getBbsid() {
        return bbsid;
    }

    public List<TopicVideoTagInfo> getChildList() {
        return childList;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getRootUuid() {
        return rootUuid;
    }

    public int getSort() {
        return sort;
    }

    public int getTagFlag() {
        return tagFlag;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChildList(List<TopicVideoTagInfo> childList) {
        this.childList = childList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setRootUuid(String rootUuid) {
        this.rootUuid = rootUuid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTagFlag(int tagFlag) {
        this.tagFlag = tagFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * This refills an existing instance in place, reading the same ten values in the same order as
     * the Parcel constructor. The childList is replaced by a freshly built list, not merged with
     * the old one.
     */
    public void readFromParcel(Parcel _reply) {
        bbsid = _reply.readString();
        id = _reply.readInt();
        insertTime = _reply.readLong();
        sort = _reply.readInt();
        title = _reply.readString();
        updateTime = _reply.readLong();
        uuid = _reply.readString();
        tagFlag = _reply.readInt();
        // The nested children come back as new objects, so any references to the old child nodes
        // no longer point into this tree.
        childList = _reply.createTypedArrayList(CREATOR);
        rootUuid = _reply.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, and that includes the nested
        // children.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeInt(id);
        dest.writeLong(insertTime);
        dest.writeInt(sort);
        dest.writeString(title);
        dest.writeLong(updateTime);
        dest.writeString(uuid);
        dest.writeInt(tagFlag);
        // Each child is written with its full subtree. The size of the Parcel grows with the total
        // number of nodes in the tree.
        dest.writeTypedList(childList);
        dest.writeString(rootUuid);
    }
}

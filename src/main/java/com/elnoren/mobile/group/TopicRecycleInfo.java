/*
 * Pairs one TopicFolderAndTopic record with string metadata (operator, reason, tags, photo and
 * ids) and a numeric insert time, and makes the whole bundle a Parcelable. writeToParcel and the
 * Parcel constructor walk the fields in the same fixed order. The nested record is written by
 * value through its own writeToParcel, so it carries that record's folder tree as well.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicRecycleInfo implements Parcelable {
    public long insert_time;

    public String bbsid;
    public TopicFolderAndTopic content;
    public String createrPuid;
    public String dataType;
    /**
     * folderId is a String here, while TopicFolderAndTopic keeps folderId as an int; no conversion
     * happens in this class.
     */
    public String folderId;
    /**
     * Boxed, so it may be null as well as a number; writeValue and readValue carry null through
     * the parcel.
     */
    public Long id;

    public String operator;
    public String tags;
    public String photo;
    public String reason;

    public TopicRecycleInfo() {
    }

    public String getBbsid() {
        return bbsid;
    }

    public TopicFolderAndTopic getContent() {
        return content;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public String getDataType() {
        return dataType;
    }

    public String getFolderId() {
        return folderId;
    }

    public Long getId() {
        return id;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public String getOperator() {
        return operator;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReason() {
        return reason;
    }

    public String getTags() {
        return tags;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setContent(TopicFolderAndTopic content) {
        this.content = content;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        // Null content is written as a null marker and read back as null.
        dest.writeParcelable(content, flags);
        dest.writeString(createrPuid);
        dest.writeString(dataType);
        dest.writeString(folderId);
        // writeValue writes a type tag ahead of the long, so the matching read must be readValue,
        // not readLong; null in gives null out, and 42L in gives 42L out.
        dest.writeValue(id);
        dest.writeLong(insert_time);
        dest.writeString(operator);
        dest.writeString(tags);
        dest.writeString(photo);
        dest.writeString(reason);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field means
     * changing both methods at the same position.
     */
    public TopicRecycleInfo(Parcel in) {
        bbsid = in.readString();
        content = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        createrPuid = in.readString();
        dataType = in.readString();
        folderId = in.readString();
        id = (Long) in.readValue(Long.class.getClassLoader());
        insert_time = in.readLong();
        operator = in.readString();
        tags = in.readString();
        photo = in.readString();
        reason = in.readString();
    }

    public static final Parcelable.Creator<TopicRecycleInfo> CREATOR = new Parcelable.Creator<TopicRecycleInfo>() {
        @Override
        public TopicRecycleInfo createFromParcel(Parcel in) {
            return new TopicRecycleInfo(in);
        }

        @Override
        public TopicRecycleInfo[] newArray(int size) {
            return new TopicRecycleInfo[size];
        }
    };
}

/*
 * Holds one subject record that Gson fills from JSON and that Android passes between components as
 * a Parcelable. Java field names serve as the JSON keys, except privates, which reads the
 * "private" key. writeToParcel and the Parcel constructor define the binary format together, so
 * both must handle the same fields in the same order and with the same types. CREATOR is the hook
 * the framework uses to call that constructor.
 */
package com.elnoren.mobile.personalinfo.dynamic.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Subject implements Parcelable {

    /**
     * private is a reserved word in Java, so the JSON key "private" is bound to this field through
     * SerializedName.
     */
    @SerializedName("private")
    public boolean privates;
    public String author;
    public int collection;
    public int comment;
    public String courseIdentifier;
    public String course_Id;
    public String coverUrl;
    
    public long createTime;
    public String creatorId;
    public String fid;
    public int forward;
    public String id;
    
    public long lastModifyTime;
    public int level;
    public String name;
    public String parentId;
    public long publishTime;
    
    public int status;
    public boolean published;
    public int type;
    public String subjectType;

    /**
     * Needed for an empty instance; every field starts at its Java default (null, 0 or false)
     * until set.
     */
    public Subject() {}

    public String getAuthor() {
        return author;
    }

    public int getCollection() {
        return collection;
    }

    public int getComment() {
        return comment;
    }

    public String getCourseIdentifier() {
        return courseIdentifier;
    }

    public String getCourse_Id() {
        return course_Id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getFid() {
        return fid;
    }

    public int getForward() {
        return forward;
    }

    public String getId() {
        return id;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getStatus() {
        return status;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public int getType() {
        return type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setCourseIdentifier(String courseIdentifier) {
        this.courseIdentifier = courseIdentifier;
    }

    public void setCourse_Id(String course_Id) {
        this.course_Id = course_Id;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isPrivates() {
        return privates;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPrivates(boolean privates) {
        this.privates = privates;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel out, int flags) {
        out.writeString(author);
        out.writeInt(collection);
        out.writeInt(comment);
        out.writeString(courseIdentifier);
        out.writeString(course_Id);
        out.writeString(coverUrl);

        out.writeLong(createTime);
        out.writeString(creatorId);
        out.writeString(fid);
        out.writeInt(forward);
        out.writeString(id);

        out.writeLong(lastModifyTime);
        out.writeInt(level);
        out.writeString(name);
        out.writeString(parentId);
        // Booleans are written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        out.writeByte((byte) (this.privates?1:0));
        out.writeLong(publishTime);
        out.writeByte((byte) (published?1:0));
        out.writeInt(status);
        out.writeString(subjectType);
        out.writeInt(type);
    }

    /**
     * The framework calls createFromParcel to rebuild a Subject from a parcel and newArray when it
     * needs a typed array of them.
     */
    public static final Parcelable.Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel source) {
            return new Subject(source);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Adding, dropping or reordering a field on
     * only one side shifts every later read, so the remaining fields get wrong values or the read
     * fails.
     */
    public Subject(Parcel source) {
        author=source.readString();
        collection=source.readInt();
        comment=source.readInt();
        courseIdentifier=source.readString();
        course_Id=source.readString();
        coverUrl=source.readString();

        createTime=source.readLong();
        creatorId=source.readString();
        fid=source.readString();
        forward=source.readInt();
        id=source.readString();

        lastModifyTime=source.readLong();
        level=source.readInt();
        name=source.readString();
        parentId=source.readString();

        privates = source.readByte()!=0;
        publishTime = source.readLong();
        published=source.readByte()!=0;
        status=source.readInt();
        subjectType=source.readString();
        type=source.readInt();
    }
}

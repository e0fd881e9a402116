/*
 * Holds one reply as plain fields with getters and setters, and moves it across Parcel boundaries.
 * writeToParcel writes the fields in a fixed order. Both the Parcel constructor (used by CREATOR)
 * and readFromParcel read them back in exactly that order, so adding, removing or reordering a
 * field means changing all three together. Nested replies use this same type, secondComment as a
 * list and replyTo as a single object, so parceling recurses through them. Attachments and atTo
 * entries rely on their own types' parceling.
 */
package com.elnoren.mobile.group.zhi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.AtToInfo;

import java.util.ArrayList;
import java.util.List;

public class ReplyInfoBean implements Parcelable {
    public String bbsid;
    public String content;

    public int creatorPuid;
    public String creatorName;
    public String creatorPhoto;

    public int dataCreatorPuid;
    public String dataUuid;

    public int hasSensitive;
    public int id;
    public int parent_id;
    public long insertTime;

    public long updateTime;
    public String uuid;
    public String rootUuid;

    public int isPraise;
    public int isTop;

    public int praiseCount;
    public int floor;

    public List<Attachment> attachment;

    /**
     * Child replies of the same type, rebuilt through this class's CREATOR; each child writes and
     * reads its own children in turn.
     */
    public List<ReplyInfoBean> secondComment;

    public String replyToName;
    public String contentImgs;
    /**
     * The reply this one answers; writeParcelable records its class name before its fields, and a
     * null value is read back as null.
     */
    public ReplyInfoBean replyTo;
    /**
     * Parceled with writeList and readList rather than typed lists, so AtToInfo's class loader has
     * to be supplied when reading.
     */
    public List<AtToInfo> atTo;

    public int commentCreatorPuid;
    public String commentCreatorName;

    public String lastLevelUuid;

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getCommentCreatorName() {
        return commentCreatorName;
    }

    public int getCommentCreatorPuid() {
        return commentCreatorPuid;
    }

    public String getContent() {
        return content;
    }

    public String getContentImgs() {
        return contentImgs;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorPhoto() {
        return creatorPhoto;
    }

    public int getCreatorPuid() {
        return creatorPuid;
    }

    public int getDataCreatorPuid() {
        return dataCreatorPuid;
    }

    public String getDataUuid() {
        return dataUuid;
    }

    public int getFloor() {
        return floor;
    }

    public int getHasSensitive() {
        return hasSensitive;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsTop() {
        return isTop;
    }

    public String getLastLevelUuid() {
        return lastLevelUuid;
    }

    public int getParent_id() {
        return parent_id;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public ReplyInfoBean getReplyTo() {
        return replyTo;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public String getRootUuid() {
        return rootUuid;
    }

    public List<ReplyInfoBean> getSecondComment() {
        return secondComment;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Fills an existing instance with the same read sequence as the Parcel constructor. Both must
     * match writeToParcel's order, or every later field is read from the wrong position. Example:
     * swapping the floor and dataUuid reads would take an int where a string was written.
     */
    public void readFromParcel(Parcel parcel) {
        bbsid=parcel.readString();
        content =parcel.readString();
        contentImgs=parcel.readString();

        creatorName =parcel.readString();
        creatorPhoto =parcel.readString();
        creatorPuid =parcel.readInt();
        dataCreatorPuid =parcel.readInt();
        dataUuid =parcel.readString();
        floor =parcel.readInt();

        hasSensitive =parcel.readInt();
        id =parcel.readInt();
        insertTime =parcel.readLong();
        isPraise =parcel.readInt();
        isTop =parcel.readInt();

        praiseCount =parcel.readInt();
        // writeTypedList stores a count and then each item; a null list is written as -1 and read
        // back as null.
        secondComment=parcel.createTypedArrayList(CREATOR);

        updateTime =parcel.readLong();
        uuid =parcel.readString();
        rootUuid=parcel.readString();
        parent_id=parcel.readInt();
        attachment=parcel.createTypedArrayList(Attachment.CREATOR);
        // readList appends into the list it is given, so a fresh list is made first; a null atTo
        // written by writeList comes back as an empty list, not null.
        atTo = new ArrayList<>();
        parcel.readList(atTo,AtToInfo.class.getClassLoader());
        replyToName=parcel.readString();
        // The loader resolves the class name that writeParcelable stored ahead of the nested
        // reply.
        replyTo=parcel.readParcelable(ReplyInfoBean.class.getClassLoader());
        commentCreatorName=parcel.readString();
        commentCreatorPuid=parcel.readInt();
        lastLevelUuid=parcel.readString();

    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCommentCreatorName(String commentCreatorName) {
        this.commentCreatorName = commentCreatorName;
    }

    public void setCommentCreatorPuid(int commentCreatorPuid) {
        this.commentCreatorPuid = commentCreatorPuid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentImgs(String contentImgs) {
        this.contentImgs = contentImgs;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorPhoto(String creatorPhoto) {
        this.creatorPhoto = creatorPhoto;
    }

    public void setCreatorPuid(int creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setDataCreatorPuid(int dataCreatorPuid) {
        this.dataCreatorPuid = dataCreatorPuid;
    }

    public void setDataUuid(String dataUuid) {
        this.dataUuid = dataUuid;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setHasSensitive(int hasSensitive) {
        this.hasSensitive = hasSensitive;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLastLevelUuid(String lastLevelUuid) {
        this.lastLevelUuid = lastLevelUuid;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReplyTo(ReplyInfoBean replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setRootUuid(String rootUuid) {
        this.rootUuid = rootUuid;
    }

    public void setSecondComment(List<ReplyInfoBean> secondComment) {
        this.secondComment = secondComment;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * No file descriptors are written, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format; the flags argument is passed on only to the nested
     * replyTo.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bbsid);
        parcel.writeString(content);
        parcel.writeString(contentImgs);

        parcel.writeString(creatorName);
        parcel.writeString(creatorPhoto);
        parcel.writeInt(creatorPuid);
        parcel.writeInt(dataCreatorPuid);
        parcel.writeString(dataUuid);
        parcel.writeInt(floor);

        parcel.writeInt(hasSensitive);
        parcel.writeInt(id);
        parcel.writeLong(insertTime);
        parcel.writeInt(isPraise);
        parcel.writeInt(isTop);

        parcel.writeInt(praiseCount);
        // Each child is written through its own writeToParcel, so a deep reply tree recurses once
        // per level.
        parcel.writeTypedList(secondComment);

        parcel.writeLong(updateTime);
        parcel.writeString(uuid);
        parcel.writeString(rootUuid);
        parcel.writeInt(parent_id);
        parcel.writeTypedList(attachment);

        // writeList tags every element with its value type, unlike the typed lists above, which
        // depend on the reader supplying a CREATOR.
        parcel.writeList(atTo);
        parcel.writeString(replyToName);
        parcel.writeParcelable(replyTo,i);
        parcel.writeString(commentCreatorName);
        parcel.writeInt(commentCreatorPuid);
        parcel.writeString(lastLevelUuid);
    }



    /**
     * Used by every createFromParcel call, including the nested secondComment read, to rebuild
     * instances through the Parcel constructor.
     */
    public static final Creator<ReplyInfoBean> CREATOR = new Creator<ReplyInfoBean>() {
        @Override
        public ReplyInfoBean createFromParcel(Parcel parcel) {
            return new ReplyInfoBean(parcel);
        }

        @Override
        public ReplyInfoBean[] newArray(int size) {
            return new ReplyInfoBean[size];
        }
    };
    /**
     * Leaves every field at its default: references null and numbers zero.
     */
    public ReplyInfoBean() {


    }
    /**
     * Same read sequence as readFromParcel, but builds a new instance for CREATOR; keep it in step
     * with writeToParcel.
     */
    public ReplyInfoBean(Parcel in) {
        bbsid=in.readString();
        content=in.readString();
        contentImgs=in.readString();

        creatorName=in.readString();
        creatorPhoto=in.readString();
        creatorPuid=in.readInt();
        dataCreatorPuid=in.readInt();
        dataUuid=in.readString();
        floor=in.readInt();

        hasSensitive=in.readInt();
        id=in.readInt();
        insertTime=in.readLong();
        isPraise=in.readInt();
        isTop=in.readInt();

        praiseCount=in.readInt();
        secondComment = in.createTypedArrayList(ReplyInfoBean.CREATOR);

        updateTime=in.readLong();
        uuid=in.readString();
        rootUuid=in.readString();
        parent_id=in.readInt();
        attachment=in.createTypedArrayList(Attachment.CREATOR);
        atTo = new ArrayList<>();
        in.readList(atTo,AtToInfo.class.getClassLoader());
        replyToName=in.readString();
        replyTo=in.readParcelable(ReplyInfoBean.class.getClassLoader());
        commentCreatorName=in.readString();
        commentCreatorPuid=in.readInt();
        lastLevelUuid=in.readString();

    }

}

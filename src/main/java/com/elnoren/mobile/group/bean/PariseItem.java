/*
 * Represents one like record. It holds who liked (uid, puid, name, avatar), when, the resource
 * type, a description, and nullable references, one per kind of liked target: group, topic, web
 * item, topic reply, note, notebook, note reply, notice, notice reply, special and special reply.
 * The avatar thumbnail is the one derived value: it is computed on demand from praiserPic and
 * cached in praiserPic120. The object crosses components as a Parcelable, with writeToParcel and
 * the Parcel constructor agreeing on one field order. The thumbnail cache is not written, so after
 * a round trip it is rebuilt the first time it is read.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteBook;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;

public class PariseItem implements Parcelable{
    public String id;
    public long createTime;
    public String praiserId;// 点赞人uid
    public String praiserPuid;// 点赞人puid
    public String praiserName;// 点赞人姓名
    public String praiserPic, praiserPic120;// 点赞人头像
    public int resourceType;// 资源类型
    public Group circle;
    public PariseTopic topic;
    public PariseWeb web;
    public PariseTopicReply topicReply;
    public PariseNote note;
    public NoteBook notebook;
    public PariseNoteReply noteReply;
    public PariseNotice notice;
    public PariseNoticeReply noticeReply;
    public PariseSpecial special;
    public PariseSpecialReply specialReply;
    public String desc;


    public Group getCircle() {
        return circle;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public PariseNote getNote() {
        return note;
    }

    public PariseNoteReply getNoteReply() {
        return noteReply;
    }

    public NoteBook getNotebook() {
        return notebook;
    }

    public PariseNotice getNotice() {
        return notice;
    }

    public PariseNoticeReply getNoticeReply() {
        return noticeReply;
    }

    public String getPraiserId() {
        return praiserId;
    }

    public String getPraiserName() {
        return praiserName;
    }

    /**
     * Returns the thumbnail form, not the raw field; getPraiserPicRaw gives the value stored in
     * praiserPic. Because it delegates to getPraiserPic120, calling it also fills the cache.
     */
    public String getPraiserPic() {
        return getPraiserPic120();
    }

    /**
     * Lazily fills praiserPic120. When StringUtils3.isEmpty reports it empty, the value is derived
     * from praiserPic via CommonUtils2.getThumbnailUrl and kept, so later calls skip the
     * conversion until setPraiserPic clears it. A non-empty value assigned directly to the public
     * field is returned unchanged.
     */
    public String getPraiserPic120() {
        if (StringUtils3.isEmpty(praiserPic120)) {
            praiserPic120 = CommonUtils2.getThumbnailUrl(praiserPic);
        }
        return praiserPic120;
    }

    public String getPraiserPicRaw() {
        return praiserPic;
    }

    public String getPraiserPuid() {
        return praiserPuid;
    }

    public int getResourceType() {
        return resourceType;
    }

    public PariseSpecial getSpecial() {
        return special;
    }

    public PariseSpecialReply getSpecialReply() {
        return specialReply;
    }

    public PariseTopic getTopic() {
        return topic;
    }

    public PariseTopicReply getTopicReply() {
        return topicReply;
    }

    public PariseWeb getWeb() {
        return web;
    }

    public void setCircle(Group circle) {
        this.circle = circle;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNote(PariseNote note) {
        this.note = note;
    }

    public void setNoteReply(PariseNoteReply noteReply) {
        this.noteReply = noteReply;
    }

    public void setNotebook(NoteBook notebook) {
        this.notebook = notebook;
    }

    public void setNotice(PariseNotice notice) {
        this.notice = notice;
    }

    public void setNoticeReply(PariseNoticeReply noticeReply) {
        this.noticeReply = noticeReply;
    }

    public void setPraiserId(String praiserId) {
        this.praiserId = praiserId;
    }

    public void setPraiserName(String praiserName) {
        this.praiserName = praiserName;
    }

    public void setPraiserPic(String praiserPic) {
        this.praiserPic = praiserPic;
        // Clearing the cache makes the next getPraiserPic120 call derive a thumbnail from the new
        // picture instead of returning one built from the old picture.
        this.praiserPic120 = null;
    }

    public void setPraiserPuid(String praiserPuid) {
        this.praiserPuid = praiserPuid;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setSpecial(PariseSpecial special) {
        this.special = special;
    }

    public void setSpecialReply(PariseSpecialReply specialReply) {
        this.specialReply = specialReply;
    }

    public void setTopic(PariseTopic topic) {
        this.topic = topic;
    }

    public void setTopicReply(PariseTopicReply topicReply) {
        this.topicReply = topicReply;
    }

    // leaves topicReply unchanged
    public void setTopicReply(TopicReply reply) {
        this.topicReply = this.topicReply;
    }

    public void setWeb(PariseWeb web) {
        this.web = web;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format shared with PariseItem(Parcel). praiserPic120 is left out, so
     * the receiving side derives it again from praiserPic. Each target object is written with its
     * class name, so absent targets travel as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.createTime);
        dest.writeString(this.praiserId);
        dest.writeString(this.praiserPuid);
        dest.writeString(this.praiserName);
        dest.writeString(this.praiserPic);
        dest.writeInt(this.resourceType);
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.web, flags);
        dest.writeParcelable(this.topicReply, flags);
        dest.writeParcelable(this.note, flags);
        dest.writeParcelable(this.notebook, flags);
        dest.writeParcelable(this.noteReply, flags);
        dest.writeParcelable(this.notice, flags);
        dest.writeParcelable(this.noticeReply, flags);
        dest.writeParcelable(this.special, flags);
        dest.writeParcelable(this.specialReply, flags);
        dest.writeString(this.desc);
    }

    public PariseItem() {
    }

    /**
     * Reads in the same order writeToParcel writes. Each target needs its own class's loader so
     * readParcelable can locate that class's CREATOR. Adding a field means adding it at the same
     * position in both methods.
     */
    public PariseItem(Parcel in) {
        this.id = in.readString();
        this.createTime = in.readLong();
        this.praiserId = in.readString();
        this.praiserPuid = in.readString();
        this.praiserName = in.readString();
        this.praiserPic = in.readString();
        this.resourceType = in.readInt();
        this.circle = in.readParcelable(Group.class.getClassLoader());
        this.topic = in.readParcelable(PariseTopic.class.getClassLoader());
        this.web = in.readParcelable(PariseWeb.class.getClassLoader());
        this.topicReply = in.readParcelable(PariseTopicReply.class.getClassLoader());
        this.note = in.readParcelable(PariseNote.class.getClassLoader());
        this.notebook = in.readParcelable(NoteBook.class.getClassLoader());
        this.noteReply = in.readParcelable(PariseNoteReply.class.getClassLoader());
        this.notice = in.readParcelable(PariseNotice.class.getClassLoader());
        this.noticeReply = in.readParcelable(PariseNoticeReply.class.getClassLoader());
        this.special = in.readParcelable(PariseSpecial.class.getClassLoader());
        this.specialReply = in.readParcelable(PariseSpecialReply.class.getClassLoader());
        this.desc = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild items, including inside lists or arrays
     * of PariseItem.
     */
    public static final Parcelable.Creator<PariseItem> CREATOR = new Parcelable.Creator<PariseItem>() {
        public PariseItem createFromParcel(Parcel source) {
            return new PariseItem(source);
        }

        public PariseItem[] newArray(int size) {
            return new PariseItem[size];
        }
    };
}

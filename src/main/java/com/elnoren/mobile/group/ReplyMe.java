/*
 * Holds one reply-to-me record as a flat set of public fields, each also reachable through a
 * getter and setter, and moves it between components as a Parcelable. writeToParcel writes every
 * field in a fixed sequence, and readFromParcel reads them back in that same sequence. CREATOR
 * builds new instances through the Parcel constructor, which hands all decoding to readFromParcel.
 * Nested objects and lists go through their own Parcelable implementations, so any field change
 * must be made in both methods at the same position.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class ReplyMe implements Parcelable {
    /**
     * The Android framework uses this to rebuild instances. createFromParcel goes through the
     * Parcel constructor so that all decoding stays in readFromParcel. newArray only allocates a
     * null-filled array of the requested size.
     */
    public static final Creator<ReplyMe> CREATOR = new Creator<ReplyMe>() {
        @Override
        public ReplyMe createFromParcel(Parcel in) {
            return new ReplyMe(in);
        }

        @Override
        public ReplyMe[] newArray(int size) {
            return new ReplyMe[size];
        }
    };
    public int replyType;

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public int msgId;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public enum READ_STATUS {
        UNREAD,
        READ
    }

    public String replyCon;
    /**
     * Kept as a plain int and parceled with writeInt; the shown code does not map it to
     * READ_STATUS, so any int value round-trips unchanged.
     */
    public int isRead;
    public String content;
    public Reply4ReplyMe reply;
    /**
     * Written and read with writeLong/readLong, so the full 64-bit value survives parceling; this
     * class does not fix its unit.
     */
    public long create_time;
    public String createrFacility;
    public int creater_id;
    public String creater_name;
    public int id;

    /**
     * A null list stays null after parceling, because writeTypedList writes a length of -1 for it
     * and createTypedArrayList turns that back into null. An empty list comes back as a new empty
     * ArrayList.
     */
    public List<TopicImage> img_data;

    public String logo;
    public int replyCurNum;
    public int replyId;
    public String replyName;
    public int replyUid;
    public int replyPuid;

    public Circle4ReplyMe circle;
    public Topic4ReplyMe topic;
    public String noteCid;
    public String noteId;
    public Note4ReplyMe note;

    public Notebook4ReplyMe notebook;
    public int noticeId;
    public Notice4ReplyMe notice;

    public String photo;

    public List<User4AtMe> users;

    public List<Attachment> replyAttachment;

    public int type;

    public int bizType;

    public String webUrl;

    public SubjectReplyMe special;

    public long insert_time;

    public WebComment webComment;

    public int isAnonymous;

    /**
     * Leaves every int and long at 0 and every reference at null until setters or readFromParcel
     * fill them.
     */
    public ReplyMe() {}

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Used by CREATOR. The parcel must have been written by this class's writeToParcel, since
     * fields are read by position with no names or tags.
     */
    public ReplyMe(Parcel in) {
        readFromParcel(in);
    }

    public String getReplyCon() {
        return replyCon;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Reply4ReplyMe getReply() {
        return reply;
    }

    public void setReply(Reply4ReplyMe reply) {
        this.reply = reply;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public int getReplyPuid() {
        return replyPuid;
    }

    public void setReplyPuid(int replyPuid) {
        this.replyPuid = replyPuid;
    }

    public Circle4ReplyMe getCircle() {
        return circle;
    }

    public void setCircle(Circle4ReplyMe circle) {
        this.circle = circle;
    }

    public Topic4ReplyMe getTopic() {
        return topic;
    }

    public void setTopic(Topic4ReplyMe topic) {
        this.topic = topic;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public Note4ReplyMe getNote() {
        return note;
    }

    public void setNote(Note4ReplyMe note) {
        this.note = note;
    }

    public Notebook4ReplyMe getNotebook() {
        return notebook;
    }

    public void setNotebook(Notebook4ReplyMe notebook) {
        this.notebook = notebook;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public Notice4ReplyMe getNotice() {
        return notice;
    }

    public void setNotice(Notice4ReplyMe notice) {
        this.notice = notice;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<User4AtMe> getUsers() {
        return users;
    }

    public void setUsers(List<User4AtMe> users) {
        this.users = users;
    }

    public List<Attachment> getReplyAttachment() {
        return replyAttachment;
    }

    public void setReplyAttachment(List<Attachment> replyAttachment) {
        this.replyAttachment = replyAttachment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public SubjectReplyMe getSpecial() {
        return special;
    }

    public void setSpecial(SubjectReplyMe special) {
        this.special = special;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public WebComment getWebComment() {
        return webComment;
    }

    public void setWebComment(WebComment webComment) {
        this.webComment = webComment;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form of this object itself holds no file
        // descriptors.
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The parcel carries no field
     * names, so one read out of place shifts every later read. For example, swapping msgId and
     * isRead would silently swap their values, while swapping an int read with a string read
     * misaligns everything after it. The method is public, so it can also refill an existing
     * instance; each field is overwritten, not merged.
     */
    public void readFromParcel(Parcel in) {
        replyType = in.readInt();
        msgId = in.readInt();
        isRead = in.readInt();
        replyCon = in.readString();
        content = in.readString();
        // readParcelable uses the declared type's class loader to resolve the class name that
        // writeParcelable stored; a null written there comes back as null.
        reply = in.readParcelable(Reply4ReplyMe.class.getClassLoader());
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readInt();
        // createTypedArrayList needs the element CREATOR to match writeTypedList on the write
        // side. Each element is built fresh, so the list and its items are new objects.
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        logo = in.readString();
        replyCurNum = in.readInt();
        replyId = in.readInt();
        replyName = in.readString();
        replyUid = in.readInt();
        replyPuid = in.readInt();
        circle = in.readParcelable(Circle4ReplyMe.class.getClassLoader());
        topic = in.readParcelable(Topic4ReplyMe.class.getClassLoader());
        noteCid = in.readString();
        noteId = in.readString();
        note = in.readParcelable(Note4ReplyMe.class.getClassLoader());
        notebook = in.readParcelable(Notebook4ReplyMe.class.getClassLoader());
        noticeId = in.readInt();
        notice = in.readParcelable(Notice4ReplyMe.class.getClassLoader());
        photo = in.readString();
        users = in.createTypedArrayList(User4AtMe.CREATOR);
        replyAttachment = in.createTypedArrayList(Attachment.CREATOR);
        type = in.readInt();
        bizType = in.readInt();
        webUrl = in.readString();
        special = in.readParcelable(SubjectReplyMe.class.getClassLoader());
        insert_time = in.readLong();
        webComment = in.readParcelable(WebComment.class.getClassLoader());
        isAnonymous = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(replyType);
        dest.writeInt(msgId);
        dest.writeInt(isRead);
        dest.writeString(replyCon);
        dest.writeString(content);
        // writeParcelable first records the concrete class name, which readFromParcel needs to
        // find that class's CREATOR. Null is allowed and is written as a null name.
        dest.writeParcelable(reply, flags);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeInt(id);
        dest.writeTypedList(img_data);
        dest.writeString(logo);
        dest.writeInt(replyCurNum);
        dest.writeInt(replyId);
        dest.writeString(replyName);
        dest.writeInt(replyUid);
        dest.writeInt(replyPuid);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(topic, flags);
        dest.writeString(noteCid);
        dest.writeString(noteId);
        dest.writeParcelable(note, flags);
        dest.writeParcelable(notebook, flags);
        dest.writeInt(noticeId);
        dest.writeParcelable(notice, flags);
        dest.writeString(photo);
        dest.writeTypedList(users);
        dest.writeTypedList(replyAttachment);
        dest.writeInt(type);
        dest.writeInt(bizType);
        dest.writeString(webUrl);
        dest.writeParcelable(special, flags);
        dest.writeLong(insert_time);
        dest.writeParcelable(webComment, flags);
        // isAnonymous is the last value both written and read. Appending new fields after it in
        // both methods keeps the two sequences aligned.
        dest.writeInt(isAnonymous);
    }


}

/*
 * Holds the data of one topic post, including author details, text, images, counters, flags and
 * nested objects, and carries it between Android components as a Parcelable. The fields are public
 * and also have plain getters and setters. The getters return the stored objects and lists
 * themselves, so changes made through them reach this instance. Serialization depends on order:
 * writeToParcel writes the fields in one fixed sequence, and both the Parcel constructor used by
 * CREATOR and readFromParcel read them back in that same sequence. Any field added, removed or
 * moved must change identically in all three places, or every later value is read from the wrong
 * position.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Circle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.bean.TopicRepleCheckBean;

import java.util.List;

public class TopicCheck implements Parcelable {
    public Group group;//群组
    public TopicBody topicBody;//主题主体
    public int choice;
    public long id;
    public int isPraise;//是否点过赞
    public int readPersonCount;//阅读人数
    public long root_id;//根帖ID
    public long topic_id;//主题ID

    public String getCreaterFacility() {
        return createrFacility;
    }

    public String createrFacility;

    public String getPhoto() {
        return photo;
    }

    public String photo;

    public String title;//标题
    public long create_time;//创建时间
    public int createrId;
    public String createrName;//创建人姓名


    public LastReply lastReply;//最后回复
    public String uuid;
    public Circle circle;
    public int reply_count;
    public ScoreItem score;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String content;



    public int getIsPraise() {
        return isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    /**
     * Leaves every field at its Java default (null or 0) until setters or readFromParcel fill it.
     * It must be declared, because declaring the Parcel constructor removes the implicit
     * no-argument one.
     */
    public TopicCheck() {
    }

    /**
     * Returns the stored list itself, which is null when none was set or the parcel carried none.
     */
    public List<TopicTagsInfo> getLabel() {
        return label;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }


    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Reads createrPuid, the field that both setCreate_puid and setCreaterPuid write.
     */
    public String getCreate_puid() {
        return createrPuid;
    }

    public int getType() {
        return type;
    }

    public int getReply_count() {
        return reply_count;
    }

    /**
     * A plain int counter. Nothing in this class keeps it in step with isPraise.
     */
    public int praise_count;
    public String shareUrl;
    public UserAuth userAuth;
    public String bbsid;

    public ScoreItem getScore() {
        return score;
    }

    public String getBbsid() {
        return bbsid;
    }


    public Circle getCircle() {
        return circle;
    }

    public int getRemind() {
        return remind;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public TopicRepleCheckBean getTopic() {
        return topic;
    }

    public long getRoot_id() {
        return root_id;
    }

    public long getTopic_id() {
        return topic_id;
    }
    /**
     * A null list survives a parcel round trip as null, because writeTypedList writes it as length
     * -1 and createTypedArrayList turns that back into null.
     */
    public List<TopicImage> content_imgs;//图片列表

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public int remind;//是否提醒
    public String createrPuid;
    public int folderId;

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public long getCreate_time() {
        return create_time;
    }


    public long getUpdate_time() {
        return update_time;
    }

    public long update_time;//更新时间

    public int type;//帖子类型
    public List<Attachment> attachment;//帖子附件
    public int isRepost;//是否转发
    public int top;//是否置顶

    public int alreadlyRead;
    public List<PrefixItem> prefix;
    public List<TopicTagsInfo> label;
    public TopicRepleCheckBean topic;

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    /**
     * Fills an existing instance from a parcel and overwrites every field, in exactly the order
     * the Parcel constructor reads and writeToParcel writes. It must change whenever either of
     * them does.
     */
    public void readFromParcel(Parcel in) {

        // Each nested Parcelable is read with its own class's loader, so the parcel can
        // instantiate that class. A null written by writeParcelable comes back as null.
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        // Pairs with writeTypedList and rebuilds each element through the element type's CREATOR,
        // since the writer stores no class names for list items.
        content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
        createrId = in.readInt();
        createrName = in.readString();
        create_time = in.readLong();
        id = in.readLong();
        isPraise = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        title = in.readString();
        update_time = in.readLong();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        createrFacility = in.readString();
        folderId = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        top = in.readInt();
        isRepost = in.readInt();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        alreadlyRead = in.readInt();
        uuid = in.readString();
        bbsid = in.readString();
        createrPuid = in.readString();
        remind = in.readInt();
        prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        topic = in.readParcelable(TopicRepleCheckBean.class.getClassLoader());
        // The two ids are read last. A new field appended here must also be appended at the same
        // point in the constructor and in writeToParcel.
        root_id = in.readLong();
        topic_id = in.readLong();
    }

    public int getIsRepost() {
        return isRepost;
    }

    public int getTop() {
        return top;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public int getChoice() {
        return choice;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }
    public void setUserAuth(UserAuth auth) {
        this.userAuth = auth;
    }

    public void setPrefix(List<PrefixItem> prefix) {
        this.prefix = prefix;
    }

    public void setLabel(List<TopicTagsInfo> label) {
        this.label = label;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setBbsid(String id) {
        this.bbsid = id;
    }

    public void setScore(ScoreItem vstr) {
        this.score = vstr;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setCreaterFacility(String facility) {
        this.createrFacility = facility;
    }
    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    public void setTopicBody(TopicBody topicbody) {
        this.topicBody = topicbody;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Writes the same field as setCreaterPuid, so the two setters are interchangeable.
     */
    public void setCreate_puid(String create_puid) {
        this.createrPuid = create_puid;
    }

    public void setCreaterPuid(String puid) {
        this.createrPuid = puid;
    }

    /**
     * CREATOR uses this constructor, and it reads the same sequence as readFromParcel. For
     * example, swapping the createrId and createrName reads would shift every value read after
     * them onto the wrong bytes.
     */
    public TopicCheck(Parcel in) {
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
        createrId = in.readInt();
        createrName = in.readString();
        create_time = in.readLong();
        id = in.readLong();
        isPraise = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        title = in.readString();
        update_time = in.readLong();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        createrFacility = in.readString();
        folderId = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        top = in.readInt();
        isRepost = in.readInt();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        alreadlyRead = in.readInt();
        uuid = in.readString();
        bbsid = in.readString();
        createrPuid = in.readString();
        remind = in.readInt();
        prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        topic = in.readParcelable(TopicRepleCheckBean.class.getClassLoader());
        root_id = in.readLong();
        topic_id = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 declares that the written contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the object's class name before its contents so the reader can
        // recreate the concrete type. A null is written as a marker and is read back as null.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topicBody, flags);
        dest.writeInt(choice);
        dest.writeString(content);
        // writeTypedList writes the size and then each element without its class name. The reading
        // side must therefore name the element's CREATOR.
        dest.writeTypedList(content_imgs);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(create_time);
        dest.writeLong(id);
        dest.writeInt(isPraise);
        dest.writeParcelable(lastReply, flags);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeString(title);
        dest.writeLong(update_time);
        dest.writeParcelable(userAuth, flags);
        dest.writeString(createrFacility);
        dest.writeInt(folderId);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(score, flags);
        dest.writeInt(top);
        dest.writeInt(isRepost);
        dest.writeInt(type);
        dest.writeTypedList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        dest.writeInt(alreadlyRead);
        dest.writeString(uuid);
        dest.writeString(bbsid);
        dest.writeString(createrPuid);
        dest.writeInt(remind);
        dest.writeTypedList(prefix);
        dest.writeTypedList(label);
        dest.writeParcelable(topic, flags);
        // The last two writes. Readers expect root_id before topic_id.
        dest.writeLong(root_id);
        dest.writeLong(topic_id);

    }

    /**
     * The framework looks up this field to unparcel the class, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<TopicCheck> CREATOR = new Parcelable.Creator<TopicCheck>() {
        @Override
        public TopicCheck createFromParcel(Parcel source) {
            return new TopicCheck(source);
        }

        @Override
        public TopicCheck[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new TopicCheck[size];
        }
    };
}

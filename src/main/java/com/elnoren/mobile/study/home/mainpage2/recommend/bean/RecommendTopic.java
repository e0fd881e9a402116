/*
 * Holds one recommended topic post, with its circle, its counters, its author, its text, image
 * URLs and attachments, as plain public fields that the getters and setters only read and write.
 * writeToParcel and the Parcel constructor move the non-transient fields through an Android Parcel
 * in one fixed sequence, so a topic can be passed between components. The transient fields
 * (timeTag, group, imageItems) are left out of that sequence and live only in the in-memory
 * object. The CREATOR field links the two directions so Android can rebuild instances and arrays.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;

import java.util.List;

public class RecommendTopic implements Parcelable {
    public String coverImg;        // 封面
    public String circleId;        // 所属圈子id
    public String circleName;      // 所属圈子名称
    public int mem_count;          // 圈子成员数量
    public int topic_Count;          // 话题数量
    public int praiseCount;        // 点赞数量
    public int reply_count;        // 回复数量
    public String uuid;
    public String title;           // 主题
    public String content;         // 主题内容
    public String shareUrl;        // 分享url
    public String createName;      // 创建者name
    public String createrId;
    public String createrPuid;     // 创建者puid
    public String bbsid;
    public List<String> imgs;      // 图像
    public List<Attachment> attachment;    // 附件
    public long updateTime;        // 更新时间
    public int joinState;          // 加入状态
    public int isPraise;           // 是否点赞

    /**
     * None of these three transient fields is written by writeToParcel, so on an object rebuilt
     * from a Parcel timeTag is 0 and group and imageItems are null until they are set again.
     */
    public transient long timeTag;
    public transient Group group;
    public transient List<ImageItem> imageItems;

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public Group getGroup() {
        return group;
    }

    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getJoinState() {
        return joinState;
    }

    public int getMem_count() {
        return mem_count;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getTitle() {
        return title;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns 0 because none of the values written below is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence here is the Parcel format: the Parcel constructor must read the same
     * types in exactly this order, or every later field is read from the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.coverImg);
        dest.writeString(this.circleId);
        dest.writeString(this.circleName);
        dest.writeInt(this.mem_count);
        dest.writeInt(this.topic_Count);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.reply_count);
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.shareUrl);
        // Parcel order is createrId, createrPuid, createName, which differs from the field
        // declaration order (createName first), so copy this sequence and not the field list when
        // adding a field.
        dest.writeString(this.createrId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.createName);
        dest.writeString(this.bbsid);
        // writeStringList stores a null list as length -1, and createStringArrayList turns that
        // back into null, so a missing image list survives the round trip as null rather than
        // empty.
        dest.writeStringList(this.imgs);
        // Each Attachment is written through its own writeToParcel, so the reader must use
        // Attachment.CREATOR to rebuild the entries.
        dest.writeTypedList(this.attachment);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.joinState);
        dest.writeInt(this.isPraise);
    }

    /**
     * Leaves every field at its default (null, 0), so counters read 0 and lists are null until
     * they are set.
     */
    public RecommendTopic() {
    }

    /**
     * Mirrors writeToParcel read for read, with readString for writeString, readInt for writeInt,
     * readLong for writeLong and the two list creators for the two list writes, so changing one
     * side needs the same change on the other.
     */
    public RecommendTopic(Parcel in) {
        this.coverImg = in.readString();
        this.circleId = in.readString();
        this.circleName = in.readString();
        this.mem_count = in.readInt();
        this.topic_Count = in.readInt();
        this.praiseCount = in.readInt();
        this.reply_count = in.readInt();
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.shareUrl = in.readString();
        this.createrId = in.readString();
        this.createrPuid = in.readString();
        this.createName = in.readString();
        this.bbsid = in.readString();
        this.imgs = in.createStringArrayList();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.updateTime = in.readLong();
        this.joinState = in.readInt();
        this.isPraise = in.readInt();
    }

    /**
     * Android finds this public static CREATOR by name when unparceling; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an empty array of the given
     * size for typed array reads.
     */
    public static final Parcelable.Creator<RecommendTopic> CREATOR = new Parcelable.Creator<RecommendTopic>() {
        @Override
        public RecommendTopic createFromParcel(Parcel source) {
            return new RecommendTopic(source);
        }

        @Override
        public RecommendTopic[] newArray(int size) {
            return new RecommendTopic[size];
        }
    };
}

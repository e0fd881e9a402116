/*
 * Parcelable model of one recommended post. It holds author ids and name, title, content, image
 * URLs, attachments, counters, a share link, an update time, and praise and follow flags. All
 * sixteen non-transient fields are written by writeToParcel and read back in the same order by the
 * Parcel constructor. timeTag and imageItems are transient and not parceled, so they exist only on
 * the instance that set them.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class RecommendNote implements Parcelable {
    public String cid; //帖子id
    public String createrId;
    public String createrPuid;
    public String createrName;
    public String coverImg;
    public String title;
    public String content; //帖子内容
    public List<String> imgs; //发帖的图片
    public int isRtf; //是否为富文本
    public int praiseCount; //点赞次数
    public int reply_count; //评论次数
    public List<Attachment> attachment;//附件
    public String shareUrl; //分享链接
    public long updateTime; //文档更新时间
    public int isPraise; // 是否点赞
    public boolean isFollow; // 是否关注 true 关注 false 未关注

    /**
     * Not written by writeToParcel, so a note rebuilt from a Parcel has timeTag 0.
     */
    public transient long timeTag; // 请求 列表数据时的 tag
    /**
     * Also left out of the parcel, so after unparceling this is null until setImageItems is called
     * on the new instance.
     */
    public transient List<ImageItem> imageItems;

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    /**
     * Returns null on a fresh or unparceled note unless setImageItems ran on that same instance.
     */
    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRtf() {
        return isRtf;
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

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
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

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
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

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.createrId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.createrName);
        dest.writeString(this.coverImg);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // writeStringList accepts a null list, and createStringArrayList reads it back as null.
        dest.writeStringList(this.imgs);
        dest.writeInt(this.isRtf);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.reply_count);
        // Attachments are written as a typed list and rebuilt with Attachment.CREATOR, so the
        // element type must stay Attachment on both sides.
        dest.writeTypedList(this.attachment);
        dest.writeString(this.shareUrl);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.isPraise);
        // isFollow travels as one byte, while isPraise and isRtf stay ints, so their raw values,
        // not just 0 or 1, survive the round trip.
        dest.writeByte(this.isFollow ? (byte) 1 : (byte) 0);
    }

    public RecommendNote() {
    }

    /**
     * Reads must follow writeToParcel field by field; adding a field on one side only shifts every
     * later read.
     */
    public RecommendNote(Parcel in) {
        this.cid = in.readString();
        this.createrId = in.readString();
        this.createrPuid = in.readString();
        this.createrName = in.readString();
        this.coverImg = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.imgs = in.createStringArrayList();
        this.isRtf = in.readInt();
        this.praiseCount = in.readInt();
        this.reply_count = in.readInt();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.shareUrl = in.readString();
        this.updateTime = in.readLong();
        this.isPraise = in.readInt();
        this.isFollow = in.readByte() != 0;
    }

    /**
     * Used by Parcel to recreate single notes and arrays of notes, including elements of typed
     * lists.
     */
    public static final Parcelable.Creator<RecommendNote> CREATOR = new Parcelable.Creator<RecommendNote>() {
        @Override
        public RecommendNote createFromParcel(Parcel source) {
            return new RecommendNote(source);
        }

        @Override
        public RecommendNote[] newArray(int size) {
            return new RecommendNote[size];
        }
    };
}

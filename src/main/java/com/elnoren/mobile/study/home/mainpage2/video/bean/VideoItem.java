/*
 * Describes one video entry in a feed: ids, texts, author fields, counters, timestamps, display
 * flags, size and an optional user authorization object, all stored as public fields behind plain
 * getters and setters. writeToParcel and the Parcel constructor carry every field except the
 * transient attVideoInfo through an Android Parcel in one fixed order. getAspectRatio is the only
 * method that computes anything; it reads the transient attVideoInfo, not the width and height
 * fields. As a result, an item rebuilt from a Parcel reports -1 for its ratio until attVideoInfo
 * is set again.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.group.UserAuth;

public class VideoItem implements Parcelable {
    public String id;
    public String bbsid;
    public String uuid;
    public String content;
    public String coverUrl;            // 封面地址
    public String creatorName;
    public String creatorPhoto;
    public String creatorPuid;
    public String introduce;
    public String title;
    public int top;
    public int type;
    public long commentCount;          // 评论数量
    public long praiseCount;           // 点赞数量
    public long usageCount;
    public long insertTime;
    public long updateTime;
    public int isPraise;               // 是否点赞
    public String webUrl;              // 网页地址
    public long lastPlayTime;          // 上次播放时间点
    public int isBanner;               // 是否banner
    public int toolbarType;            // 是否显示底部工具栏
    public int width;                  // 视频宽度
    public int height;                 // 视频高度
    public UserAuth userAuth;

    /**
     * Transient and never written to the Parcel, so it is null after unparceling; getAspectRatio
     * depends on it.
     */
    public transient AttVideo attVideoInfo;

    /**
     * 获取视频宽高比率
     *
     * @return 宽高比率，无有效尺寸时为 -1
     */
    public float getAspectRatio() {
        float result = -1;
        // The ratio comes only from attVideoInfo, so an item that has width and height fields but
        // no attVideoInfo still returns -1.
        if (attVideoInfo != null) {
            int videoWidth = attVideoInfo.getVideoWidth();
            int videoHeight = attVideoInfo.getVideoHeight();
            // Requiring both sides above zero avoids a division by zero and a negative ratio. For
            // example, 1280 by 720 gives 1280 * 1.0f / 720 = 1.777..., while a height of 0 keeps
            // -1.
            if (videoWidth > 0 && videoHeight > 0) {
                // 按原始宽高比率显示视频
                result = videoWidth * 1.0f / videoHeight;
            }
        }
        return result;
    }

    public AttVideo getAttVideoInfo() {
        return attVideoInfo;
    }

    public String getBbsid() {
        return bbsid;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorPhoto() {
        return creatorPhoto;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIsBanner() {
        return isBanner;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUsageCount() {
        return usageCount;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setAttVideoInfo(AttVideo attVideoInfo) {
        this.attVideoInfo = attVideoInfo;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorPhoto(String creatorPhoto) {
        this.creatorPhoto = creatorPhoto;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIsBanner(int isBanner) {
        this.isBanner = isBanner;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsageCount(long usageCount) {
        this.usageCount = usageCount;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the Parcel layout: ten strings, two ints, five longs, then the remaining fields in
     * the order below, which the Parcel constructor must follow type for type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.bbsid);
        dest.writeString(this.uuid);
        dest.writeString(this.content);
        dest.writeString(this.coverUrl);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorPhoto);
        dest.writeString(this.creatorPuid);
        dest.writeString(this.introduce);
        dest.writeString(this.title);
        dest.writeInt(this.top);
        dest.writeInt(this.type);
        // The counters and times are longs on both sides; changing one to int on only one side
        // shifts every read after it.
        dest.writeLong(this.commentCount);
        dest.writeLong(this.praiseCount);
        dest.writeLong(this.usageCount);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.isPraise);
        dest.writeString(this.webUrl);
        dest.writeLong(this.lastPlayTime);
        dest.writeInt(this.isBanner);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // writeParcelable records the object's class name before its contents and accepts null,
        // which the reader gets back as null.
        dest.writeParcelable(this.userAuth, flags);
    }

    /**
     * Reads in the same order as writeToParcel and is the only constructor declared here.
     */
    public VideoItem(Parcel in) {
        this.id = in.readString();
        this.bbsid = in.readString();
        this.uuid = in.readString();
        this.content = in.readString();
        this.coverUrl = in.readString();
        this.creatorName = in.readString();
        this.creatorPhoto = in.readString();
        this.creatorPuid = in.readString();
        this.introduce = in.readString();
        this.title = in.readString();
        this.top = in.readInt();
        this.type = in.readInt();
        this.commentCount = in.readLong();
        this.praiseCount = in.readLong();
        this.usageCount = in.readLong();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
        this.isPraise = in.readInt();
        this.webUrl = in.readString();
        this.lastPlayTime = in.readLong();
        this.isBanner = in.readInt();
        this.toolbarType = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        // UserAuth's class loader is passed so the class name stored by writeParcelable can be
        // resolved when the object is rebuilt.
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
    }

    /**
     * Android looks this up by name to unparcel; it is also what VideoListData passes to
     * createTypedArrayList to rebuild its list.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}

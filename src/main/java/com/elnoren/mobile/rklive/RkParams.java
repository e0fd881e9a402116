package com.elnoren.mobile.rklive;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;

import app.imaging.GsonProvider;
import app.startup.api.AttachmentConverter;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web page passes to open a course live room: the course, chapter, room and live, and
 * the play type (0 the course's live room, 1 one chapter's live).
 */
public class RkParams implements Parcelable {

    public static final Creator<RkParams> CREATOR = new Creator<RkParams>() {
        @Override
        public RkParams createFromParcel(Parcel in) {
            return new RkParams(in);
        }

        @Override
        public RkParams[] newArray(int size) {
            return new RkParams[size];
        }
    };
    public String courseId;
    public String chapterId;
    public String roomId;
    public String liveId;
    public int playType;

    public RkParams() {
    }

    protected RkParams(Parcel in) {
        courseId = in.readString();
        chapterId = in.readString();
        roomId = in.readString();
        liveId = in.readString();
        playType = in.readInt();
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * 分享直播用的转发数据：直播卡片（sourceType 9），附件带上本页参数
     */
    public SourceData getShareParams() {
        Attachment attachment = AttachmentConverter.fromJson(GsonProvider.getGson().toJson(this), null);
        SourceData model = new SourceData();
        model.setSourceType(9);
        model.setChatAttachment(attachment);
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(chapterId);
        dest.writeString(roomId);
        dest.writeString(liveId);
        dest.writeInt(playType);
    }
}

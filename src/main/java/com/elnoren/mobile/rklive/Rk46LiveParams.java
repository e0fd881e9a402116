package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The live room the server grants on entering a course live: its topic, room ids and the pull,
 * viewer, playback and recorded-m3u8 addresses. Field names are the server's JSON names.
 */
public class Rk46LiveParams implements Parcelable {

    public static final Creator<Rk46LiveParams> CREATOR = new Creator<Rk46LiveParams>() {
        @Override
        public Rk46LiveParams createFromParcel(Parcel in) {
            return new Rk46LiveParams(in);
        }

        @Override
        public Rk46LiveParams[] newArray(int size) {
            return new Rk46LiveParams[size];
        }
    };
    public String courseId;
    public String topic;
    public String roomid;
    public String sub_roomid;
    public String pull_rtmp;
    public String viewer_url;
    public String playback_url;
    public String m3u8_record_url;

    public Rk46LiveParams() {
    }

    protected Rk46LiveParams(Parcel in) {
        courseId = in.readString();
        topic = in.readString();
        roomid = in.readString();
        sub_roomid = in.readString();
        pull_rtmp = in.readString();
        viewer_url = in.readString();
        playback_url = in.readString();
        m3u8_record_url = in.readString();
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getSub_roomid() {
        return sub_roomid;
    }

    public void setSub_roomid(String sub_roomid) {
        this.sub_roomid = sub_roomid;
    }

    public String getPull_rtmp() {
        return pull_rtmp;
    }

    public void setPull_rtmp(String pull_rtmp) {
        this.pull_rtmp = pull_rtmp;
    }

    public String getViewer_url() {
        return viewer_url;
    }

    public void setViewer_url(String viewer_url) {
        this.viewer_url = viewer_url;
    }

    public String getPlayback_url() {
        return playback_url;
    }

    public void setPlayback_url(String playback_url) {
        this.playback_url = playback_url;
    }

    public String getM3u8_record_url() {
        return m3u8_record_url;
    }

    public void setM3u8_record_url(String m3u8_record_url) {
        this.m3u8_record_url = m3u8_record_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(topic);
        dest.writeString(roomid);
        dest.writeString(sub_roomid);
        dest.writeString(pull_rtmp);
        dest.writeString(viewer_url);
        dest.writeString(playback_url);
        dest.writeString(m3u8_record_url);
    }
}

/*
 * Wraps a next-video response made of a number, a message and a video description string, and
 * turns that string into a CourseVideo when asked. Only the three plain values are parceled.
 * courseVideo is rebuilt from videoObject through getCourseVideo.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.base2.util.StringUtils2;
import app.player.video.data.VideoJsonParser;

public class NextPlayerVideo implements Parcelable {
    public int nextvideo;
    public String msg;
    public String videoObject;
    public CourseVideo courseVideo;

    public CourseVideo getCourseVideo() {
        // Each call re-parses videoObject whenever StringUtils2 reports it as not empty,
        // overwriting any CourseVideo set with setCourseVideo. The stored value is returned
        // unchanged only when videoObject is empty.
        if (StringUtils2.isNotEmpty(videoObject))
            courseVideo = VideoJsonParser.parseCourseVideo(videoObject, "");
        return courseVideo;
    }

    public void setCourseVideo(CourseVideo courseVideo) {
        this.courseVideo = courseVideo;
    }

    public NextPlayerVideo() {
    }

    public int getNextvideo() {
        return nextvideo;
    }

    public void setNextvideo(int nextvideo) {
        this.nextvideo = nextvideo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVideoObject() {
        return videoObject;
    }

    public void setVideoObject(String videoObject) {
        this.videoObject = videoObject;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nextvideo);
        dest.writeString(this.msg);
        dest.writeString(this.videoObject);
    }

    public NextPlayerVideo(Parcel in) {
        this.nextvideo = in.readInt();
        this.msg = in.readString();
        this.videoObject = in.readString();
    }

    public static final Parcelable.Creator<NextPlayerVideo> CREATOR = new Parcelable.Creator<NextPlayerVideo>() {
        @Override
        public NextPlayerVideo createFromParcel(Parcel source) {
            return new NextPlayerVideo(source);
        }

        @Override
        public NextPlayerVideo[] newArray(int size) {
            return new NextPlayerVideo[size];
        }
    };
}

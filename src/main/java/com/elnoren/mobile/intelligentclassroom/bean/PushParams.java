/*
 * Holds the settings for a push stream: server address and port, class and course ids, a command
 * code, an audio type, a screen name and a connect code. Instances are built with setters,
 * duplicated with the copy constructor and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushParams implements Parcelable {
    /**
     * 服务器ip
     */
    public String ip;
    /**
     * 服务器端口号
     */
    public int port;
    /**
     * 班级id
     */
    public String classId;
    /**
     * 课程id
     */
    public String courseId;
    /**
     * 推流命令
     */
    public int command;

    public int audioType;

    public String screenName;

    public String connectCode;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getCommand() {
        return command;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getAudioType() {
        return audioType;
    }

    public String getConnectCode() {
        return connectCode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setConnectCode(String connectCode) {
        this.connectCode = connectCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order ip, port, classId, courseId, command, audioType, screenName, connectCode is the
     * parcel layout, and the Parcel constructor must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(classId);
        dest.writeString(courseId);
        dest.writeInt(command);
        dest.writeInt(audioType);
        dest.writeString(screenName);
        dest.writeString(connectCode);
    }

    public static final Creator<PushParams> CREATOR = new Creator<PushParams>() {
        @Override
        public PushParams createFromParcel(Parcel source) {
            return new PushParams(source);
        }

        @Override
        public PushParams[] newArray(int size) {
            return new PushParams[size];
        }
    };

    /**
     * Strings start null and the ints start at 0 until set.
     */
    public PushParams() {

    }

    /**
     * Copies all eight fields one by one. Because they are ints and Strings, later setter calls on
     * either object leave the other unchanged. A null argument throws NullPointerException.
     */
    public PushParams(PushParams pushParams){
        this.ip = pushParams.ip;
        this.port = pushParams.port;
        this.classId = pushParams.classId;
        this.courseId = pushParams.courseId;
        this.command = pushParams.command;
        this.audioType = pushParams.audioType;
        this.screenName = pushParams.screenName;
        this.connectCode = pushParams.connectCode;
    }

    /**
     * Ints and strings interleave here, so a read out of step with writeToParcel would take a
     * string slot as an int and shift every later field.
     */
    public PushParams(Parcel parcel) {
        ip = parcel.readString();
        port = parcel.readInt();
        classId = parcel.readString();
        courseId = parcel.readString();
        command = parcel.readInt();
        audioType = parcel.readInt();
        screenName = parcel.readString();
        connectCode = parcel.readString();
    }
}

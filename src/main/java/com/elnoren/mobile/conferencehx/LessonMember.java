/*
 * Holds one member record (ids, name, picture, role and the audio and video flags) and makes it
 * Parcelable so it can be passed in a Bundle or Intent.
 */
package com.elnoren.mobile.conferencehx;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

public class LessonMember
        implements Parcelable {
    public MeetRole role;
    /**
     * 是否关闭视频
     */
    public int videoOff;
    public String username;
    /**
     * 是否禁音
     */
    public int audioOff;
    public String uid;
    public String puid;
    public String name;
    public String pic;

    public LessonMember() {
    }

    public int getAudioOff() {
        return audioOff;
    }

    /**
     * Falls back to username when name is null or empty and stores that value in name, so later
     * calls and writeToParcel also see the username.
     */
    public String getName() {
        if (TextUtils.isEmpty(this.name)) {
            this.name = this.username;
        }
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public MeetRole getRole() {
        return role;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return this.username;
    }

    public int getVideoOff() {
        return videoOff;
    }

    public void setAudioOff(int audioOff) {
        this.audioOff = audioOff;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(MeetRole role) {
        this.role = role;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoOff(int videoOff) {
        this.videoOff = videoOff;
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them (username, uid, puid,
     * name, pic, role, videoOff, audioOff). Moving one on either side shifts every later value.
     */
    public LessonMember(Parcel in) {
        username = in.readString();
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        this.pic = in.readString();
        // role is a nested Parcelable, so MeetRole's class loader is passed to rebuild it; a null
        // role is written and read back as null.
        this.role = in.readParcelable(MeetRole.class.getClassLoader());
        this.videoOff = in.readInt();
        this.audioOff = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeParcelable(role, flags);
        dest.writeInt(videoOff);
        dest.writeInt(audioOff);
    }

    /**
     * Used by the framework to rebuild members, and arrays of them, from a Parcel.
     */
    public static final Creator<LessonMember> CREATOR = new Creator<LessonMember>() {
        @Override
        public LessonMember createFromParcel(Parcel in) {
            return new LessonMember(in);
        }

        @Override
        public LessonMember[] newArray(int size) {
            return new LessonMember[size];
        }
    };

}

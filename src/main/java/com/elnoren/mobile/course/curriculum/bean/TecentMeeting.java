/*
 * Carries a meeting's join URL, meeting id and meeting code as strings and parcels them so they
 * can pass through Intents or Bundles. writeToParcel and the Parcel constructor must keep the same
 * order: join_url, meeting_id, meeting_code.
 */
package com.elnoren.mobile.course.curriculum.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 腾讯会议实体
 *
 */
public class TecentMeeting implements Parcelable {
    public String join_url;
    public String meeting_id;
    public String meeting_code;

    public TecentMeeting() {
    }

    public String getJoin_url() {
        return join_url;
    }

    public String getMeeting_code() {
        return meeting_code;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setJoin_url(String join_url) {
        this.join_url = join_url;
    }

    public void setMeeting_code(String meeting_code) {
        this.meeting_code = meeting_code;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three values are strings, so writing them in a different order from the reads would
        // not fail; it would silently swap the values between fields.
        dest.writeString(this.join_url);
        dest.writeString(this.meeting_id);
        dest.writeString(this.meeting_code);
    }

    public TecentMeeting(Parcel in) {
        this.join_url = in.readString();
        this.meeting_id = in.readString();
        this.meeting_code = in.readString();
    }

    public static final Creator<TecentMeeting> CREATOR = new Creator<TecentMeeting>() {
        @Override
        public TecentMeeting createFromParcel(Parcel source) {
            return new TecentMeeting(source);
        }

        @Override
        public TecentMeeting[] newArray(int size) {
            return new TecentMeeting[size];
        }
    };
}

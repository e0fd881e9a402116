/*
 * Records one user action as an id, an optional display name, a time and an optional extension
 * object, and carries it across a Parcel. The three constructors take id, name and time; id and
 * time only; or id, time and extension, and any field a constructor skips stays null. There is no
 * no-argument constructor, so direct creation always needs an id and a time. writeToParcel and
 * both Parcel readers use the order id, name, time, extension.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEvent implements Parcelable {

    /**
     * 事件ID，例：doc_video_click
     */
    public String event_id;
    /**
     * 事件名称，例：视频点击
     */
    public String event_name;
    /**
     * 事件触发时间，例：1232352
     */
    public long event_time;
    public UserEventExt event_ext;

    public UserEvent(String event_id, String event_name, long event_time) {
        this.event_id = event_id;
        this.event_name = event_name;
        this.event_time = event_time;
    }

    /**
     * Leaves event_name and event_ext null; both still parcel, because writeString and
     * writeParcelable accept null.
     */
    public UserEvent(String event_id, long event_time) {
        this.event_id = event_id;
        this.event_time = event_time;
    }

    public UserEvent(String event_id, long event_time, UserEventExt event_ext) {
        this.event_id = event_id;
        this.event_time = event_time;
        this.event_ext = event_ext;
    }

    public UserEventExt getEvent_ext() {
        return event_ext;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public long getEvent_time() {
        return event_time;
    }

    public void setEvent_ext(UserEventExt event_ext) {
        this.event_ext = event_ext;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public UserEvent(Parcel in) {
        event_id = in.readString();
        event_name = in.readString();
        event_time = in.readLong();
        // writeParcelable stores the extension with its class name, so it is read with
        // UserEventExt's class loader and comes back null if none was set.
        event_ext = in.readParcelable(UserEventExt.class.getClassLoader());
    }

    public static final Creator<UserEvent> CREATOR = new Creator<UserEvent>() {
        @Override
        public UserEvent createFromParcel(Parcel in) {
            return new UserEvent(in);
        }

        @Override
        public UserEvent[] newArray(int size) {
            return new UserEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event_id);
        dest.writeString(event_name);
        dest.writeLong(event_time);
        dest.writeParcelable(event_ext, flags);
    }

    /**
     * Overwrites all four fields in place, matching the Parcel constructor's read order.
     */
    public void readFromParcel(Parcel in) {
        event_id = in.readString();
        event_name = in.readString();
        event_time = in.readLong();
        event_ext = in.readParcelable(UserEventExt.class.getClassLoader());
    }
}

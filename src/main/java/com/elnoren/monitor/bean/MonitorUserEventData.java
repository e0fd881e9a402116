/*
 * Groups a list of user events with the user, app and device information they belong to, for
 * sending as one Parcelable. The three-argument constructor sets that shared context, and the
 * event list starts empty and is reached or replaced through getUserEvents and setUserEvents.
 * writeToParcel writes userInfo, appInfo, the event list and deviceInfo in that order, which
 * differs from the field order, and the Parcel constructor and readFromParcel follow it.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MonitorUserEventData implements Parcelable {

    /**
     * 用户信息
     */
    public UserInfo userInfo;
    /**
     * 用户行为
     */
    public List<UserEvent> userEvents = new ArrayList<>();
    /**
     * app信息
     */
    public APPInfo appInfo;
    /**
     * 设备信息
     */
    public DeviceInfo deviceInfo;

    public MonitorUserEventData() {
    }

    public MonitorUserEventData(UserInfo userInfo, APPInfo appInfo, DeviceInfo deviceInfo) {
        this.userInfo = userInfo;
        this.appInfo = appInfo;
        this.deviceInfo = deviceInfo;
    }

    /**
     * createTypedArrayList rebuilds the list from the count and elements that writeTypedList
     * stored, replacing the empty list the field starts with; if a null list was written it
     * returns null, not an empty list.
     */
    public MonitorUserEventData(Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        appInfo = in.readParcelable(APPInfo.class.getClassLoader());
        userEvents = in.createTypedArrayList(UserEvent.CREATOR);
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
    }

    public static final Creator<MonitorUserEventData> CREATOR = new Creator<MonitorUserEventData>() {
        @Override
        public MonitorUserEventData createFromParcel(Parcel in) {
            return new MonitorUserEventData(in);
        }

        @Override
        public MonitorUserEventData[] newArray(int size) {
            return new MonitorUserEventData[size];
        }
    };

    public APPInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public List<UserEvent> getUserEvents() {
        return userEvents;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setAppInfo(APPInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setUserEvents(List<UserEvent> userEvents) {
        this.userEvents = userEvents;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(appInfo, flags);
        // writeTypedList stores a count and then each UserEvent's own fields without a class name,
        // so the readers must use UserEvent.CREATOR.
        dest.writeTypedList(userEvents);
        dest.writeParcelable(deviceInfo, flags);
    }

    /**
     * Replaces all four fields in place, in the Parcel constructor's read order.
     */
    public void readFromParcel(Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        appInfo = in.readParcelable(APPInfo.class.getClassLoader());
        userEvents = in.createTypedArrayList(UserEvent.CREATOR);
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
    }
}

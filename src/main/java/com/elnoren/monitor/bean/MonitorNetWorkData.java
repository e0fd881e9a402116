/*
 * Bundles seven optional monitoring parts (user, page error, app, page, user event, server error
 * and device info) into one Parcelable. Callers fill whichever parts apply through the setters,
 * and any part left unset stays null. writeToParcel writes each part with writeParcelable in a
 * fixed order, and the Parcel constructor and readFromParcel read them back in that same order, so
 * the three sequences must be kept in step.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MonitorNetWorkData implements Parcelable {

    /**
     * 用户信息
     */
    public UserInfo userInfo;
    /**
     * 页面错误
     */
    public PageError pageError;
    /**
     * app信息
     */
    public APPInfo appInfo;
    /**
     * 页面监控
     */
    public PageInfo pageInfo;
    /**
     * 用户行为
     */
    public UserEvent userEvent;
    /**
     * 接口异常
     */
    public ServerError serverError;
    /**
     * 设备信息
     */
    public DeviceInfo deviceInfo;

    public MonitorNetWorkData() {
    }

    /**
     * Each readParcelable gets the class loader of its expected type so the class name stored with
     * each part can be resolved; a part written as null is read back as null.
     */
    public MonitorNetWorkData(Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        pageError = in.readParcelable(PageError.class.getClassLoader());
        appInfo = in.readParcelable(APPInfo.class.getClassLoader());
        pageInfo = in.readParcelable(PageInfo.class.getClassLoader());
        userEvent = in.readParcelable(UserEvent.class.getClassLoader());
        serverError = in.readParcelable(ServerError.class.getClassLoader());
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
    }

    public static final Creator<MonitorNetWorkData> CREATOR = new Creator<MonitorNetWorkData>() {
        @Override
        public MonitorNetWorkData createFromParcel(Parcel in) {
            return new MonitorNetWorkData(in);
        }

        @Override
        public MonitorNetWorkData[] newArray(int size) {
            return new MonitorNetWorkData[size];
        }
    };

    public APPInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public PageError getPageError() {
        return pageError;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public ServerError getServerError() {
        return serverError;
    }

    public UserEvent getUserEvent() {
        return userEvent;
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

    public void setPageError(PageError pageError) {
        this.pageError = pageError;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setServerError(ServerError serverError) {
        this.serverError = serverError;
    }

    public void setUserEvent(UserEvent userEvent) {
        this.userEvent = userEvent;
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
        // The order userInfo, pageError, appInfo, pageInfo, userEvent, serverError, deviceInfo is
        // the layout in the Parcel; reordering here without the same change in both read paths
        // hands each field another part's object.
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(pageError, flags);
        // writeParcelable passes flags on to the nested part's own writeToParcel, and for a null
        // part it writes only a null marker.
        dest.writeParcelable(appInfo, flags);
        dest.writeParcelable(pageInfo, flags);
        dest.writeParcelable(userEvent, flags);
        dest.writeParcelable(serverError, flags);
        dest.writeParcelable(deviceInfo, flags);
    }

    /**
     * Replaces all seven parts of this object in place, reading in the same order as the Parcel
     * constructor; parts written as null become null.
     */
    public void readFromParcel(Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        pageError = in.readParcelable(PageError.class.getClassLoader());
        appInfo = in.readParcelable(APPInfo.class.getClassLoader());
        pageInfo = in.readParcelable(PageInfo.class.getClassLoader());
        userEvent = in.readParcelable(UserEvent.class.getClassLoader());
        serverError = in.readParcelable(ServerError.class.getClassLoader());
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
    }
}

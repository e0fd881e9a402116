package com.elnoren.mobile.redpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.resource.flower.UserFlowerData;

/**
 * Parameters of a red packet sent into a notice, chat or live.
 */
public class RedPaperParam implements Parcelable {

    private String stype;
    private String name;
    private String sid;
    private Permission permission;
    private String appid;
    private LiveParams liveInfo;
    private String discription;
    private String sid3;
    private String name3;

    public RedPaperParam() {
    }

    public String getSid3() {
        return sid3;
    }

    public void setSid3(String sid3) {
        this.sid3 = sid3;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public LiveParams getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(LiveParams liveInfo) {
        this.liveInfo = liveInfo;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    /**
     * Who may open the red packet: the flower (activity) levels a reader must reach.
     */
    public static class Permission implements Parcelable {

        private UserFlowerData flower;

        public Permission() {
        }

        public UserFlowerData getFlower() {
            return flower;
        }

        public void setFlower(UserFlowerData flower) {
            this.flower = flower;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.flower);
        }

        protected Permission(Parcel in) {
            this.flower = (UserFlowerData) in.readValue(Permission.class.getClassLoader());
        }

        public static final Creator<Permission> CREATOR = new Creator<Permission>() {
            @Override
            public Permission createFromParcel(Parcel source) {
                return new Permission(source);
            }

            @Override
            public Permission[] newArray(int size) {
                return new Permission[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stype);
        dest.writeString(this.name);
        dest.writeString(this.sid);
        dest.writeParcelable(this.permission, flags);
        dest.writeString(this.appid);
        dest.writeParcelable(this.liveInfo, flags);
        dest.writeString(this.discription);
        dest.writeString(this.sid3);
        dest.writeString(this.name3);
    }

    protected RedPaperParam(Parcel in) {
        this.stype = in.readString();
        this.name = in.readString();
        this.sid = in.readString();
        this.permission = in.readParcelable(Permission.class.getClassLoader());
        this.appid = in.readString();
        this.liveInfo = in.readParcelable(LiveParams.class.getClassLoader());
        this.discription = in.readString();
        this.sid3 = in.readString();
        this.name3 = in.readString();
    }

    public static final Creator<RedPaperParam> CREATOR = new Creator<RedPaperParam>() {
        @Override
        public RedPaperParam createFromParcel(Parcel source) {
            return new RedPaperParam(source);
        }

        @Override
        public RedPaperParam[] newArray(int size) {
            return new RedPaperParam[size];
        }
    };
}

/*
 * Describes where a video list is opened from and which filter keys apply. The factory methods set
 * from to 1 (main page, with bbsId and labelUuid) or 2 (person info page, with otherPuid), or
 * leave it 0 for an invalid instance. isFromMain and isFromPersonInfo test that value, and all
 * four fields pass through a Parcel in one fixed order.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZhiVideoListParams implements Parcelable {
    /**
     * There is no setter for from; it is set by the factories, by the Parcel constructor, or by
     * writing the public field directly.
     */
    public int from; // 1：从首页入口进来；2：从个人信息页入口进来
    public String bbsId;   // 圈子id
    public String labelUuid;   // 标签id
    public String otherPuid;   // 个人信息puid

    /**
     * from stays 0, so both isFromMain and isFromPersonInfo return false, and all three ids are
     * null.
     */
    public static ZhiVideoListParams createInvalid() {
        return new ZhiVideoListParams();
    }

    /**
     * otherPuid is left null because only the main page case uses bbsId and labelUuid.
     */
    public static ZhiVideoListParams create4Main(String bbsId, String labelUuid) {
        ZhiVideoListParams params = new ZhiVideoListParams();
        params.from = 1;
        params.bbsId = bbsId;
        params.labelUuid = labelUuid;
        return params;
    }

    /**
     * bbsId and labelUuid are left null; isFromPersonInfo returns true because from is 2.
     */
    public static ZhiVideoListParams create4PersonInfo(String otherPuid) {
        ZhiVideoListParams params = new ZhiVideoListParams();
        params.from = 2;
        params.otherPuid = otherPuid;
        return params;
    }

    public String getBbsId() {
        return bbsId;
    }

    public String getLabelUuid() {
        return labelUuid;
    }

    public String getOtherPuid() {
        return otherPuid;
    }

    /**
     * Any value other than 1, including 0 from createInvalid, returns false.
     */
    public boolean isFromMain() {
        return from == 1;
    }

    public boolean isFromPersonInfo() {
        return from == 2;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    public void setOtherPuid(String otherPuid) {
        this.otherPuid = otherPuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // from is written first as an int, followed by the three strings; the Parcel constructor
        // reads them back in this same order.
        dest.writeInt(this.from);
        dest.writeString(this.bbsId);
        dest.writeString(this.labelUuid);
        dest.writeString(this.otherPuid);
    }

    public ZhiVideoListParams() {
    }

    public ZhiVideoListParams(Parcel in) {
        this.from = in.readInt();
        this.bbsId = in.readString();
        this.labelUuid = in.readString();
        this.otherPuid = in.readString();
    }

    /**
     * Android finds this creator by name; createFromParcel rebuilds through the Parcel
     * constructor, so from keeps the value that was written.
     */
    public static final Creator<ZhiVideoListParams> CREATOR = new Creator<ZhiVideoListParams>() {
        @Override
        public ZhiVideoListParams createFromParcel(Parcel source) {
            return new ZhiVideoListParams(source);
        }

        @Override
        public ZhiVideoListParams[] newArray(int size) {
            return new ZhiVideoListParams[size];
        }
    };
}

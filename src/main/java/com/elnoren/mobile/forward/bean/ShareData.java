/*
 * Mutable holder describing one shared item: a numeric type, two data ids, two URLs and two source
 * ids. It is passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order: one int, then six strings.
 */
package com.elnoren.mobile.forward.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {
    /**
     * Candidate values for the type field. They are plain static ints, not constants, and the
     * numbering starts at 2 and skips 5.
     */
    public static int TYPE_TOPIC = 2;
    public static int TYPE_NOTE = 3;
    public static int TYPE_NOTICE = 4;
    public static int TYPE_GROUP = 6;
    public static int TYPE_SUBJECT = 7;

    public int type;
    public String dataId;
    public String dataId2;
    public String url;
    public String shareUrl;    // 分享内容的详情地址
    public String sourcePuid;
    public String sourceUid;

    public String getDataId() {
        return dataId;
    }

    public String getDataId2() {
        return dataId2;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSourcePuid() {
        return sourcePuid;
    }

    public String getSourceUid() {
        return sourceUid;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataId2(String dataId2) {
        this.dataId2 = dataId2;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSourcePuid(String sourcePuid) {
        this.sourcePuid = sourcePuid;
    }

    public void setSourceUid(String sourceUid) {
        this.sourceUid = sourceUid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShareData() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (type, dataId, dataId2, url, shareUrl, sourcePuid, sourceUid) is
        // the exact order the Parcel constructor reads back.
        dest.writeInt(this.type);
        dest.writeString(this.dataId);
        dest.writeString(this.dataId2);
        dest.writeString(this.url);
        dest.writeString(this.shareUrl);
        dest.writeString(this.sourcePuid);
        dest.writeString(this.sourceUid);
    }

    /**
     * Parcelable requires a static field named CREATOR; Android calls it to rebuild instances and
     * typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    /**
     * Reads values positionally in writeToParcel's order; swapping any two reads would silently
     * put each value into the other field.
     */
    public ShareData(Parcel in) {
        type = in.readInt();
        dataId = in.readString();
        dataId2 = in.readString();
        url = in.readString();
        shareUrl = in.readString();
        sourcePuid = in.readString();
        sourceUid = in.readString();
    }
}

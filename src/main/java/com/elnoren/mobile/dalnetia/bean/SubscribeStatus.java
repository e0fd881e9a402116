/*
 * Records a resource id, a cataId and a boolean status, and parcels them in that order. Following
 * the field note, a status entry is identified by resourceId and cataId together, so a lookup on
 * one id alone can match the wrong entry.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeStatus implements Parcelable {

    /**
     * resourceId : 5daf427bebb47370484596a2
     * cataId : ROOT
     * status : true
     */

    public String resourceId;
    public String cataId;
    public boolean status;
    //知识、课程共需判断两个字段是否一致

    public SubscribeStatus(Parcel in) {
        resourceId = in.readString();
        cataId = in.readString();
        // The boolean travels as a byte; writeToParcel stores 1 or 0, and any nonzero byte reads
        // back as true.
        status = in.readByte() != 0;
    }

    public static final Creator<SubscribeStatus> CREATOR = new Creator<SubscribeStatus>() {
        @Override
        public SubscribeStatus createFromParcel(Parcel in) {
            return new SubscribeStatus(in);
        }

        @Override
        public SubscribeStatus[] newArray(int size) {
            return new SubscribeStatus[size];
        }
    };

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(cataId);
        dest.writeByte((byte) (status ? 1 : 0));
    }

    public SubscribeStatus() {
    }
}

package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

/**
 * 资源中心的一个分类（视频、有声读物……）。resourceType 3 is video and 4 is audio; childUrl lists
 * the channels of the category.
 */
public class RssCataInfo implements IResourceInfo, Parcelable {

    public String cataId;
    public String cataName;
    public int resourceType;
    public String childUrl;

    public RssCataInfo() {
    }

    public RssCataInfo(Parcel in) {
        cataId = in.readString();
        cataName = in.readString();
        resourceType = in.readInt();
        childUrl = in.readString();
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getChildUrl() {
        return childUrl;
    }

    public void setChildUrl(String childUrl) {
        this.childUrl = childUrl;
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }

    @Override
    public String mySiteId() {
        return cataId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataId);
        dest.writeString(cataName);
        dest.writeInt(resourceType);
        dest.writeString(childUrl);
    }

    public static final Creator<RssCataInfo> CREATOR = new Creator<RssCataInfo>() {
        @Override
        public RssCataInfo createFromParcel(Parcel source) {
            return new RssCataInfo(source);
        }

        @Override
        public RssCataInfo[] newArray(int size) {
            return new RssCataInfo[size];
        }
    };
}

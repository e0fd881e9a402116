/*
 * Holds four display strings (a title name, a tip message, a reply placeholder and a head title)
 * and copies them through an Android Parcel in that order.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IaskInfo implements Parcelable{
    //标题名称
    public String titleName;
    //提示信息
    public String tipMsg;
    //回复占位
    public String replyPlaceholder;
    //头部标题
    public String headTitle;

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    public String getReplyPlaceholder() {
        return replyPlaceholder;
    }

    public void setReplyPlaceholder(String replyPlaceholder) {
        this.replyPlaceholder = replyPlaceholder;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All four values are written as strings in declaration order. Because every slot has the
        // same type, a read in the wrong order would not fail but would put text into the wrong
        // field.
        dest.writeString(this.titleName);
        dest.writeString(this.tipMsg);
        dest.writeString(this.replyPlaceholder);
        dest.writeString(this.headTitle);
    }

    /**
     * Refills an existing instance in the same order as writeToParcel and the constructor below,
     * so all three must change together.
     */
    public void readFromParcel(Parcel in) {
        this.titleName = in.readString();
        this.tipMsg = in.readString();
        this.replyPlaceholder = in.readString();
        this.headTitle = in.readString();
    }

    public IaskInfo() {
    }

    public IaskInfo(Parcel in) {
        this.titleName = in.readString();
        this.tipMsg = in.readString();
        this.replyPlaceholder = in.readString();
        this.headTitle = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<IaskInfo> CREATOR = new Parcelable.Creator<IaskInfo>() {
        @Override
        public IaskInfo createFromParcel(Parcel source) {
            return new IaskInfo(source);
        }

        @Override
        public IaskInfo[] newArray(int size) {
            return new IaskInfo[size];
        }
    };
}

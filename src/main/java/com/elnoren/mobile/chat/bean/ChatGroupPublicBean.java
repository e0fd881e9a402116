/*
 * Stores a group's public notice, and moves it across component or process boundaries as a
 * Parcelable. The notice holds its content, a url, the creator's puid and name, and insert and
 * update times held as longs. Longs and strings are interleaved in the parcel (insertTime,
 * createPuid, updateTime, content, createName, url), and the constructor reads exactly that
 * sequence.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatGroupPublicBean implements Parcelable {
    public long insertTime;
    public String createPuid;
    public long updateTime;
    public String content;
    public String createName;
    public String url;

    /**
     * Order matters more here because longs and strings are mixed. If a readLong lands where a
     * string was written, it consumes the wrong bytes and every following read goes out of step.
     */
    public ChatGroupPublicBean(Parcel in) {
        insertTime = in.readLong();
        createPuid = in.readString();
        updateTime = in.readLong();
        content = in.readString();
        createName = in.readString();
        url = in.readString();
    }

    /**
     * The framework finds this by the name CREATOR. createFromParcel forwards to the Parcel
     * constructor above.
     */
    public static final Creator<ChatGroupPublicBean> CREATOR = new Creator<ChatGroupPublicBean>() {
        @Override
        public ChatGroupPublicBean createFromParcel(Parcel in) {
            return new ChatGroupPublicBean(in);
        }

        @Override
        public ChatGroupPublicBean[] newArray(int size) {
            return new ChatGroupPublicBean[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCreatePuid() {
        return createPuid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreatePuid(String createPuid) {
        this.createPuid = createPuid;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The times are written as raw long numbers; whatever unit the caller stored is carried
        // unchanged.
        dest.writeLong(insertTime);
        dest.writeString(createPuid);
        dest.writeLong(updateTime);
        dest.writeString(content);
        dest.writeString(createName);
        dest.writeString(url);
    }
}

/*
 * Carries a chat app's icon, id, name, attachment, chat id and record id as six strings, and
 * marshals them through an Android Parcel. writeToParcel and the Parcel constructor share one
 * field order, appIcon through id, which must stay aligned whenever a field is added or removed.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatAppBean implements Parcelable {
    public String appIcon;
    public String appId;
    public String appName;
    public String attachment;
    public String chatId;
    public String id;

    /**
     * The readString calls depend only on their position. Reading one field out of turn would
     * shift values between fields without raising an error.
     */
    public ChatAppBean(Parcel in) {
        appIcon = in.readString();
        appId = in.readString();
        appName = in.readString();
        attachment = in.readString();
        chatId = in.readString();
        id = in.readString();
    }

    /**
     * The framework looks this field up by the name CREATOR to recreate instances from a Parcel.
     */
    public static final Creator<ChatAppBean> CREATOR = new Creator<ChatAppBean>() {
        @Override
        public ChatAppBean createFromParcel(Parcel in) {
            return new ChatAppBean(in);
        }

        @Override
        public ChatAppBean[] newArray(int size) {
            return new ChatAppBean[size];
        }
    };

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getChatId() {
        return chatId;
    }

    public String getId() {
        return id;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors or other special objects are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format and must match the constructor's reads one for one.
        dest.writeString(appIcon);
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(attachment);
        dest.writeString(chatId);
        dest.writeString(id);
    }
}

package com.elnoren.mobile.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the id, name and description of one notification channel; the shared constants below are
 * the channels the app uses.
 */
public class NotificationChannelInfo implements Parcelable {
    public String channelId;
    public String channelName;
    public String channelDescription;

    /**
     * These ids identify channels to the system, so renaming one creates a separate channel
     * instead of updating the existing one.
     */
    public static final NotificationChannelInfo CHANNEL_MESSAGE= new NotificationChannelInfo("CHANNEL_C5_MESSAGE","消息","聊天消息、通知站内信推送");
    public static final NotificationChannelInfo CHANNEL_VOICE_CALL= new NotificationChannelInfo("CHANNEL_F5_VOICE_CALL","语音聊天邀请","消息语音聊天");
    public static final NotificationChannelInfo CHANNEL_TODO= new NotificationChannelInfo("CHANNEL_H5_TODO","待办提醒","待办事项提醒");
    public static final NotificationChannelInfo CHANNEL_DEFAULT= new NotificationChannelInfo("CHANNEL_M5_DEFAULT","其他通知","课堂屏幕录制、录音、音频播放、在线课堂等");
    public static final NotificationChannelInfo CHANNEL_VPUSH= new NotificationChannelInfo("vivo_push_channel","推送通知","消息推送等");

    public NotificationChannelInfo(String channelId, String channelName, String channelDescription) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Ids are mutable, so changing one on a shared constant affects every user of that constant.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the read order in the Parcel constructor, since a Parcel
        // carries no field names.
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeString(channelDescription);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side swaps the
     * values.
     */
    public NotificationChannelInfo(Parcel in){
        channelId = in.readString();
        channelName = in.readString();
        channelDescription = in.readString();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationChannelInfo> CREATOR = new Creator<NotificationChannelInfo>() {
        @Override
        public NotificationChannelInfo createFromParcel(Parcel source) {
            return new NotificationChannelInfo(source);
        }

        @Override
        public NotificationChannelInfo[] newArray(int size) {
            return new NotificationChannelInfo[size];
        }
    };
}

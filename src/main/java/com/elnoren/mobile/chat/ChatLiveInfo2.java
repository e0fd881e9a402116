package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.PullLinks;

/**
 * A live started from a course chat room, as the live screen hands it back ("chatLiveInfo"): who
 * streams, the stream and its addresses, the chat room and the texts shown.
 */
public class ChatLiveInfo2 implements Parcelable {
    public String puid;
    public String streamName;
    public String vdoid;
    public String pushUrl;
    public String viewerName;
    public PullLinks pullUrl;
    public int chatRoomId;
    public String liveTitle;
    public String liveIntroduce;
    public String iconUrl;
    public String userName;

    public ChatLiveInfo2() {
    }

    public ChatLiveInfo2(Parcel in) {
        puid = in.readString();
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        viewerName = in.readString();
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        chatRoomId = in.readInt();
        liveTitle = in.readString();
        liveIntroduce = in.readString();
        iconUrl = in.readString();
        userName = in.readString();
    }

    public static final Creator<ChatLiveInfo2> CREATOR = new Creator<ChatLiveInfo2>() {
        @Override
        public ChatLiveInfo2 createFromParcel(Parcel in) {
            return new ChatLiveInfo2(in);
        }

        @Override
        public ChatLiveInfo2[] newArray(int size) {
            return new ChatLiveInfo2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(pushUrl);
        dest.writeString(viewerName);
        dest.writeParcelable(pullUrl, flags);
        dest.writeInt(chatRoomId);
        dest.writeString(liveTitle);
        dest.writeString(liveIntroduce);
        dest.writeString(iconUrl);
        dest.writeString(userName);
    }

    public String getPuid() {
        return puid;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getViewerName() {
        return viewerName;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserName() {
        return userName;
    }
}

/*
 * Groups the search hits for one conversation: an id, a title, picture fields, icon and image
 * resource ints, the matching messages as EmMessage wrappers, the conversation type, a
 * ChatCourseInfo and the time of the latest message. It is parcelled field by field. The matched
 * messages are written as a typed list, so each EmMessage parcels its own wrapped SDK message. The
 * transient conversationInfo is not parcelled. compareTo sorts by lastMsgTime with the newest
 * first, the reverse of MessageForwardItem's order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchResult implements Parcelable, Comparable<MessageSearchResult> {

    public static final Creator<MessageSearchResult> CREATOR = new Creator<MessageSearchResult>() {
        @Override
        public MessageSearchResult createFromParcel(Parcel in) {
            return new MessageSearchResult(in);
        }

        @Override
        public MessageSearchResult[] newArray(int size) {
            return new MessageSearchResult[size];
        }
    };
    public String id;
    public String title;
    public String pic;
    public List<String> listPic;
    public int imageResource;
    public int iconType;
    /**
     * Starts as an empty list so a result built with the default constructor can be added to at
     * once; the Parcel constructor replaces it with the list it reads.
     */
    public List<EmMessage> listMsg = new ArrayList<>();
    public int conversationType;
    public ChatCourseInfo chatCourseInfo;
    public long lastMsgTime;
    /**
     * Not written to the Parcel, so it is null in an unparcelled copy and must be set again
     * through setConversationInfo.
     */
    public transient ConversationInfo conversationInfo;

    public MessageSearchResult() {
    }

    public MessageSearchResult(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        listPic = in.createStringArrayList();
        imageResource = in.readInt();
        iconType = in.readInt();
        // EmMessage.CREATOR rebuilds each element around the EMMessage it parcelled; the wrapper's
        // other fields refill lazily when first read.
        listMsg = in.createTypedArrayList(EmMessage.CREATOR);
        conversationType = in.readInt();
        // Read with ChatCourseInfo's class loader to match the writeParcelable call in
        // writeToParcel.
        chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
        lastMsgTime = in.readLong();
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }

    public int getConversationType() {
        return conversationType;
    }

    public int getIconType() {
        return iconType;
    }

    public String getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public List<EmMessage> getListMsg() {
        return listMsg;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public void setConversationInfo(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setListMsg(List<EmMessage> listMsg) {
        this.listMsg = listMsg;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeStringList(listPic);
        dest.writeInt(imageResource);
        dest.writeInt(iconType);
        // The Parcel constructor mirrors this order, with listMsg between iconType and
        // conversationType, so the two must change together.
        dest.writeTypedList(listMsg);
        dest.writeInt(conversationType);
        dest.writeParcelable(chatCourseInfo, flags);
        dest.writeLong(lastMsgTime);
    }

    @Override
    public int compareTo(@NonNull MessageSearchResult o) {
        // Sorts in descending order: for times 200 and 100 the result at 200 gets -1, so the most
        // recent conversation comes first in a sorted list. Equal times give 0.
        if (this.lastMsgTime == o.lastMsgTime) {
            return 0;
        } else if (this.lastMsgTime < o.lastMsgTime) {
            return 1;
        } else {
            return -1;
        }
    }
}

package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message category of the messages tab (inbox, reminders, unit messages...), as the server
 * lists it: its name and logo, its unread and total counts, and the page that lists its messages.
 */
public class MessageSpecies implements Parcelable {
    public int id;
    public String name;
    public String logo;
    public String subtitle;
    /**
     * Category type; ConversationInfo.convertFromMessageSpeciesType maps it to a conversation
     * type. 3 is the inbox.
     */
    public int type;
    public int noRead;
    public int allCount;
    public long updateTime;
    public int showNum = 1;
    public String uniqueId;
    public int toolbarType;
    public String messageListUrl;

    public MessageSpecies() {
    }

    public MessageSpecies(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        subtitle = in.readString();
        type = in.readInt();
        noRead = in.readInt();
        allCount = in.readInt();
        updateTime = in.readLong();
        showNum = in.readInt();
        uniqueId = in.readString();
        toolbarType = in.readInt();
        messageListUrl = in.readString();
    }

    public static final Creator<MessageSpecies> CREATOR = new Creator<MessageSpecies>() {
        @Override
        public MessageSpecies createFromParcel(Parcel in) {
            return new MessageSpecies(in);
        }

        @Override
        public MessageSpecies[] newArray(int size) {
            return new MessageSpecies[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getMessageListUrl() {
        return messageListUrl;
    }

    public void setMessageListUrl(String messageListUrl) {
        this.messageListUrl = messageListUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(subtitle);
        dest.writeInt(type);
        dest.writeInt(noRead);
        dest.writeInt(allCount);
        dest.writeLong(updateTime);
        dest.writeInt(showNum);
        dest.writeString(uniqueId);
        dest.writeInt(toolbarType);
        dest.writeString(messageListUrl);
    }
}

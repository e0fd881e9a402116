package com.elnoren.mobile.chat.bean;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.hyphenate.chat.EMMessage;

/**
 * One cell of the picture/video search of a chat: either a date label spanning the row, or a
 * message with its picture (topicImage) or attachment, its time, and the label of its date group.
 * Items sort newest first.
 */
public class ChatRecordSearchByPicItemBean implements Comparable<ChatRecordSearchByPicItemBean> {

    public enum ItemType {
        TYPE_LABEL,
        TYPE_PIC
    }

    private ItemType itemType;
    private String label;
    private long time;
    private EMMessage message;
    private Attachment attachment;
    private TopicImage topicImage;

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public EMMessage getMessage() {
        return message;
    }

    public void setMessage(EMMessage message) {
        this.message = message;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public TopicImage getTopicImage() {
        return topicImage;
    }

    public void setTopicImage(TopicImage topicImage) {
        this.topicImage = topicImage;
    }

    @Override
    public int compareTo(ChatRecordSearchByPicItemBean other) {
        return Long.compare(other.time, time);
    }
}

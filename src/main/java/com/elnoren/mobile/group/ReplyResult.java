package com.elnoren.mobile.group;

import com.elnoren.mobile.group.bean.TopicReplyItem;

import java.util.List;

/**
 * What the server returns for a reply just posted or edited: its id and uuid, its floor, its
 * images, the people it mentions, its text and the edit note, and the reply as the list shows it.
 */
public class ReplyResult {

    private int replyId;
    private String replyUuid;
    private String floor;
    private List<TopicImage> img_data;
    private List<AtToInfo> atTo;
    private String content;
    private String updateText;
    private TopicReplyItem reply;

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getReplyUuid() {
        return replyUuid;
    }

    public void setReplyUuid(String replyUuid) {
        this.replyUuid = replyUuid;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public TopicReplyItem getReply() {
        return reply;
    }

    public void setReply(TopicReplyItem reply) {
        this.reply = reply;
    }
}

package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

/**
 * What the topic screen is opened with: the group and topic, the entry code ("from": 2 notice,
 * 3 a reply of the topic, 4 a link, 5 a dynamic, 8 a shared link, 9 the reply box), where the
 * entry came from (extraFrom) and the reply to show first.
 */
public class TopicArgsBean {

    private Group group;
    private Topic topic;
    private int from;
    private int extraFrom;
    private int position;
    private int replyId;
    private boolean showFrom;
    private boolean replyMode;
    private int replyOrder;

    public TopicArgsBean(Group group, Topic topic, int from) {
        this.group = group;
        this.topic = topic;
        this.from = from;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getExtraFrom() {
        return extraFrom;
    }

    public void setExtraFrom(int extraFrom) {
        this.extraFrom = extraFrom;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public boolean isShowFrom() {
        return showFrom;
    }

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    public boolean isReplyMode() {
        return replyMode;
    }

    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    public int getReplyOrder() {
        return replyOrder;
    }

    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }
}

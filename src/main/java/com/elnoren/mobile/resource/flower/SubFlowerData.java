package com.elnoren.mobile.resource.flower;

/**
 * The flower counts of one subscribed resource: subscriptions, praises, topics and reads, read
 * from the "count" object the server sends.
 */
public class SubFlowerData {

    private int subCount;
    private int praiseCount;
    private int topicCount;
    private int readCount;

    public SubFlowerData() {
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}

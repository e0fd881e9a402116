package com.elnoren.mobile.group;

/**
 * A group notice for the user, such as a request to join a group (type 1) waiting for review;
 * isCheck is the review state. count is the number of unread notices the message check returns.
 */
public class GroupMessage {

    private long id;
    private int type;
    private int isCheck;
    private long circleId;
    private int count;
    private int inviterPuid;
    private int reviewerPuid;
    private String content;
    private String circleName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getInviterPuid() {
        return inviterPuid;
    }

    public void setInviterPuid(int inviterPuid) {
        this.inviterPuid = inviterPuid;
    }

    public int getReviewerPuid() {
        return reviewerPuid;
    }

    public void setReviewerPuid(int reviewerPuid) {
        this.reviewerPuid = reviewerPuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}

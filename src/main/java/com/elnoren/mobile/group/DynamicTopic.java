package com.elnoren.mobile.group;

/**
 * The topic a recommendation of type 1 points at (its "attachment"): the topic's id and the
 * group (circle) it is posted in.
 */
public class DynamicTopic {

    private long id;
    private long circleId;
    private String circleName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}

package com.elnoren.mobile.forward;

/**
 * One group a topic is forwarded to: the group's id and the uuid of the new topic there.
 */
public class SourceCircle {

    private String circleId;
    private String uuid;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

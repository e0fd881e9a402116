package com.elnoren.mobile.exam.bean;

/**
 * The user's collected face on record: "objectId" of the stored photo (empty when none was
 * collected) and "http", the photo's address.
 */
public class FaceData {

    private String objectId;
    private String http;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }
}

package com.elnoren.mobile.resource;

/**
 * Subscription data of a special (apis/special/getSpecial): the mooc course it belongs to and how
 * many users subscribed to it, the two fields the request asks for.
 */
public class RecommendSubscripData {

    private String mooc_courseId;
    private int subCount;

    public String getMooc_courseId() {
        return mooc_courseId;
    }

    public void setMooc_courseId(String mooc_courseId) {
        this.mooc_courseId = mooc_courseId;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }
}

package com.elnoren.mobile.fanya.model;

/**
 * Answer of scoreAnalysis/phone/getweights: {"result":1,"data":{"flagConfig":{...},"list":[...]}}.
 */
public class CourseWeightResponse extends CourseBaseResponse {

    private CourseWeight data;

    public CourseWeight getData() {
        return data;
    }

    public void setData(CourseWeight data) {
        this.data = data;
    }
}

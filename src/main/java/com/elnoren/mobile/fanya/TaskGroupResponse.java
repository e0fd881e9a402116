package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import java.util.List;

/**
 * Answer of the course's activity group list: result/msg and the groups in data.
 */
public class TaskGroupResponse extends CourseBaseResponse {

    private List<TaskGroup> data;

    public List<TaskGroup> getData() {
        return data;
    }

    public void setData(List<TaskGroup> data) {
        this.data = data;
    }
}

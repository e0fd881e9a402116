package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

/**
 * Answer of a class topic discussion's status: result/msg and, in data, the activity and the
 * group topic it opens (status 0 means not yet started).
 */
public class ClassTopicStatusResponse extends CourseBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private int status;
        private String activeId;
        private String topicId;
        private String groupId;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getActiveId() {
            return activeId;
        }

        public void setActiveId(String activeId) {
            this.activeId = activeId;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}

package com.elnoren.mobile.course.bean;

import java.util.List;

/**
 * A class topic discussion as the server returns it for editing: its name, pictures, whether
 * replies are closed (noAllowReply 1) and, in detail, how long it runs.
 */
public class DiscussionDetail {

    private String name;
    private List<DiscussImage> imagesInfos;
    private int noAllowReply;
    private Detail detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DiscussImage> getImagesInfos() {
        return imagesInfos;
    }

    public void setImagesInfos(List<DiscussImage> imagesInfos) {
        this.imagesInfos = imagesInfos;
    }

    public int getNoAllowReply() {
        return noAllowReply;
    }

    public void setNoAllowReply(int noAllowReply) {
        this.noAllowReply = noAllowReply;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public static class Detail {

        private Long timeLong; //持续时间, 毫秒

        public Long getTimeLong() {
            return timeLong;
        }

        public void setTimeLong(Long timeLong) {
            this.timeLong = timeLong;
        }
    }
}

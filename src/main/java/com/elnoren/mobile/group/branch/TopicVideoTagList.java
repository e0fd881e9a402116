package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.TopicVideoTagInfo;

import java.util.List;

/**
 * The video labels of a group, each with its child labels.
 */
public class TopicVideoTagList {

    private List<TopicVideoTagInfo> list;

    public List<TopicVideoTagInfo> getList() {
        return list;
    }

    public void setList(List<TopicVideoTagInfo> list) {
        this.list = list;
    }
}

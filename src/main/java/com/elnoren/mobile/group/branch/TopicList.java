package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

/**
 * One page of a group's topic list ("data" of the answer): the topics, the topic folders, the
 * user's rights in the group, and lastPage/lastValue that ask for the next page.
 */
public class TopicList {

    private List<Topic> list;
    private List<TopicFolder> folder_list;
    private UserAuth userAuth;
    private int lastPage;
    private String lastValue;

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }

    public void setFolder_list(List<TopicFolder> folder_list) {
        this.folder_list = folder_list;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
}

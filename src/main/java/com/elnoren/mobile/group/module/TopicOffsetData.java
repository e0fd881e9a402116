package com.elnoren.mobile.group.module;

import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.gartetor.loader.ListData;

import java.util.List;

/**
 * One page of a topic list paged by offset: the items, the folders shown above them, the user's
 * rights in the group, and lastPage/lastValue that ask for the next page (lastPage 1 means this is
 * the last one).
 */
public class TopicOffsetData<T> extends ListData<T> {

    private int lastPage;
    private String lastValue;
    private List<TopicFolder> folder_list;
    private UserAuth userAuth;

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
}
